package com.zalsator.blueshark.mvp.module.stub

/**
 * 模块标记接口
 */
interface ModuleMarker
