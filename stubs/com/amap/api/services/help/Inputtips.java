// Stands in for AMap's com.amap.api.services.help.Inputtips: tips for a typed keyword from the stand-in place list,
// delivered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Tips come from StandInPlaces' fixed place list rather than AMap's online service, and always
     * with code 1000.
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem p : StandInPlaces.find(query.getKeyword(), query.getCity())) {
            tips.add(new Tip(p.getPoiId(), p.getLatLonPoint(), p.getTitle(), p.getSnippet()));
        }
        final InputtipsListener l = listener;
        StandInPlaces.post(() -> { if (l != null) l.onGetInputtips(tips, StandInPlaces.CODE_SUCCESS); });
    }
}
