/*
 * Lets the user pick one of three map types from a radio group. The chosen type sits in a
 * companion field shared by every instance, so each new popup opens with the last choice checked,
 * and resetMapType sets it back to 0. A change stores the new type, reports it to the optional
 * listener and dismisses.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zalsator.blueshark.R
import razerdp.basepopup.BasePopupWindow

class TrustPopuwindow(context: Context) : BasePopupWindow(context) {



    companion object{
        private var mapType = 0
        fun setMapType(id:Int){
            mapType = id
        }
        fun getMapType() = mapType
    }



    interface OnMapTypeChangedListener{
        /**
         * @MethodName  onMapTypeChanged
         * @Description 地图类型变化的回调
         * @param       newType
         */
        fun onMapTypeChanged(newType:Int)
    }


    private var listener: OnMapTypeChangedListener? = null
    private var radioGroup: RadioGroup? = null
    private var mapBtn: RadioButton? = null
    private var wxMapBtn: RadioButton? = null
    private var redMapBtn: RadioButton? = null
    private var radioButtons = ArrayList<RadioButton>()

    override fun onCreateContentView(): View {
        // Rebuilt on each content creation so that indices 0 to 2 map to the three buttons added
        // below, in that order.
        radioButtons  = ArrayList()
        val contentView = createPopupById(R.layout.dialog_choose_map_tyoe_layout)
        mapBtn = contentView.findViewById(R.id.radio_map_btn)
        wxMapBtn = contentView.findViewById(R.id.radio_wxmap_btn)
        redMapBtn = contentView.findViewById(R.id.radio_theredmap_btn)

        radioButtons.add(mapBtn!!)
        radioButtons.add(wxMapBtn!!)
        radioButtons.add(redMapBtn!!)

        // Runs before the change listener is attached, so restoring the saved check fires no
        // callback. mapType must be 0, 1 or 2, or this index lookup throws.
        radioButtons[mapType].isChecked = true

        radioGroup = contentView.findViewById(R.id.radiogroup)
        radioGroup?.setOnCheckedChangeListener{ radio_group, i ->
            var mapType = 0
            // Maps the checked button id back to its list index, e.g. radio_wxmap_btn gives 1; any
            // other id leaves 0.
            when(i){
                R.id.radio_map_btn->{
                    mapType = 0
                }
                R.id.radio_wxmap_btn->{
                    mapType = 1
                }
                R.id.radio_theredmap_btn->{
                    mapType = 2
                }
                else->{

                }
            }
            setMapType(mapType)
            listener?.onMapTypeChanged(getMapType())
            dismiss()
        }
        return contentView
    }

    override fun onCreateShowAnimation(): Animation {
        return super.onCreateShowAnimation()
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.onCreateDismissAnimation()
    }

    fun resetMapType(){
        setMapType(0)
    }

    fun setOnMapTypeChangedListener(l: OnMapTypeChangedListener?){
        listener = l
    }
}
