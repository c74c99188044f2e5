package com.veltanix.demo.basis.base.model

abstract class BaseModelHolder<M : BaseModel> : ModelView<M> {
    private var dispatcher: ModelDispatcher<M>? = null

    private var model: M? = null

    /**
     * update() runs while the object is being constructed, before any subclass properties are
     * initialized.
     */
    init {
        getDispatcher().update()
    }

    private fun getDispatcher(): ModelDispatcher<M> {
        if (dispatcher == null) {
            dispatcher = ModelDispatcher(this)
        }
        return dispatcher!!
    }

    override fun getCurrentModel(): M? = model

    /**
     * The model to render while none is stored; init asks for it before any model exists, so each
     * subclass gives its own.
     */
    abstract override fun getFallbackModel(): M

    override fun render(model: M) {
        this.model = model
    }
}
