package com.soltador.logomaker.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A background image picked for a logo: its file name in the background folder, the blur and
 * brightness it was edited with, and the edited bitmap. Only the name and the settings travel in
 * a Parcel; the bitmap stays with the screen that saves it, since it can exceed what an Intent
 * may carry.
 */
public class BgImageVO implements Parcelable {

    private Bitmap bitmap;
    private String fileName;
    private int blur;
    private int brightness;

    public BgImageVO() {
    }

    protected BgImageVO(Parcel in) {
        fileName = in.readString();
        blur = in.readInt();
        brightness = in.readInt();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(blur);
        dest.writeInt(brightness);
    }

    public static final Creator<BgImageVO> CREATOR = new Creator<BgImageVO>() {
        @Override
        public BgImageVO createFromParcel(Parcel in) {
            return new BgImageVO(in);
        }

        @Override
        public BgImageVO[] newArray(int size) {
            return new BgImageVO[size];
        }
    };
}
