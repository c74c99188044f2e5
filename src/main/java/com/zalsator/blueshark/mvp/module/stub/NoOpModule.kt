package com.zalsator.blueshark.mvp.module.stub

/**
 * 空模块实现
 */
class NoOpModule : ModuleMarker
