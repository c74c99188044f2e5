/*
 * Contract a dispatcher uses to fetch current or fallback models and render them.
 */
package com.veltanix.demo.basis.base.model;

public interface ModelView<M extends BaseModel> {
    void render(M m);

    M getFallbackModel();

    M getCurrentModel();
}
