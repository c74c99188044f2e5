package com.veltanix.demo.basis.base.model

abstract class BaseModelHolder<M : BaseModel> : ModelView<M> {
    private var presenter: ModelDispatcher<M>? = null

    private var model: M? = null

    /**
     * update() runs while the object is being constructed, before any subclass properties are
     * initialized.
     */
    init {
        getPresenter().update()
    }

    private fun getPresenter(): ModelDispatcher<M> {
        if (presenter == null) {
            presenter = ModelDispatcher(this)
        }
        return presenter!!
    }

    override fun getCurrentModel(): M? = model

    /**
     * Throws until render has stored a model.
     */
    override fun getFallbackModel(): M {
        return model!!
    }

    override fun render(model: M) {
        this.model = model
    }
}
