/*
 * Loads the device font list on a background thread and colors each font by family. It then hands
 * the list to the listener on the UI thread, and nothing is delivered if no listener was given.
 */
package com.soltador.logomaker.model;

import android.content.Context;
import android.os.AsyncTask;

import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.FontVO;

import java.util.ArrayList;

public class LoadDeviceFonts extends AsyncTask<Void,Void,ArrayList<FontVO>> {


    private Context mContext;

    public interface LoadDeviceFontListener{
        public void onFontLoadComplete(ArrayList<FontVO> fontList);

    }

    private LoadDeviceFontListener mListener;

    public LoadDeviceFonts(Context context,LoadDeviceFontListener listener) {
        this.mContext=context;
        this.mListener=listener;

    }

    @Override
    protected ArrayList<FontVO> doInBackground(Void... params) {
        ArrayList<FontVO> fontList=LogoUtils.getFontList(mContext);
        setFontColor(fontList);
        return fontList;
    }

    private int count =0;
    private static int lastColor;

    private String compareString;
    // ARGB colors cycled through for each font family
    final int[] colors = new int[]{
            -7159266, -4889896, -16732689, -2538171, -13004,
            -526622, -6002, -3167369, -621209, -4471480,
            -34762, -10158112, -8882056, -8688161, -13986240,
            -13383761, -16672070, -500080, -594592, -5513754
    };



    /**
     * Walks the fonts in order. Each family takes the next of the 20 colors and wraps to the first
     * after the 20th. compareString starts null, so the first font always takes a new color.
     */
    private void setFontColor(ArrayList<FontVO> fontArrayList){
        count =0;
        for(FontVO font:fontArrayList){

            int index=font.name.indexOf("-");

            // The family is the name up to the first hyphen, so "Roboto-Bold" becomes "Roboto",
            // and a name with no hyphen is used whole.
            String outputFontName=font.name.substring(0,(index==-1? font.name.length() :index));

            // If the family matches the previous font's family, ignoring case, the font reuses its
            // color.
            if(outputFontName
                    .equalsIgnoreCase(compareString)) {
                font.color=lastColor;

            }else {
                lastColor = colors[count++];

                font.color=lastColor;

                if(colors.length==count){
                    count=0;
                }
            }
            compareString=outputFontName;
        }

    }

    @Override
    protected void onPostExecute(ArrayList<FontVO> fontVOs) {
        if(mListener!=null)
            mListener.onFontLoadComplete(fontVOs);

    }
}
