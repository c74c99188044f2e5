/*
 * Base activity that calls setContentView in onCreate with the layout id each subclass returns
 * from getLayoutId.
 */
package com.zalsator.blueshark

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class PushFcmActivity:AppCompatActivity(){
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }
    abstract fun getLayoutId():Int
}
