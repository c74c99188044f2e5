/*
 * Pulls the view's current model on each update, substitutes the view's fallback model when that
 * is null, and hands the result to the view's render method.
 */
package com.veltanix.demo.basis.base.model;

/**
 * 取出当前的Model，为空时改用备用Model，再交给View渲染
 */

public class ModelDispatcher<M extends BaseModel> {
    private ModelView view;

    public ModelDispatcher(ModelView view) {
        this.view = view;
    }

    public void update() {
        BaseModel currentModel = view.getCurrentModel();

        if (currentModel == null) {
            currentModel = view.getFallbackModel();
        }
        view.render(currentModel);
    }
}
