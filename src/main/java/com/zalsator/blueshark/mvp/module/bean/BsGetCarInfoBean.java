package com.zalsator.blueshark.mvp.module.bean;

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean;
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean;

import java.util.List;

/**
 * The user's vehicles. Java, as callers both reassign the bike list and use it right after a null
 * check, which only a Java property allows from Kotlin.
 */
public class BsGetCarInfoBean extends HttpBsBaseBean<BsGetCarInfoBean.DataBean> {

    public static class DataBean {
        private List<CarInfoBean> bikes;

        public List<CarInfoBean> getBikes() {
            return bikes;
        }

        public void setBikes(List<CarInfoBean> bikes) {
            this.bikes = bikes;
        }
    }
}
