/*
 * Carries the result of an activity started on behalf of a form control: the id of the control,
 * the returned Intent and the request and result codes. It can cross a Parcel, with the fields
 * read back in the order writeToParcel writes them. isValid reports whether the result can be
 * routed to a control.
 */
package com.c2s.formlib.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import debug.DebugFlags;

import app.crashlog.LoggerRegistry;

public class ControlActivityResult implements Parcelable {

    private final String mTag = this.getClass().getSimpleName();


    public static final Creator<ControlActivityResult> CREATOR = new Creator<ControlActivityResult>() {
        public ControlActivityResult createFromParcel(Parcel source) {
            return new ControlActivityResult(source);
        }

        public ControlActivityResult[] newArray(int size) {
            return new ControlActivityResult[size];
        }

    };

    private int codeRequest;
    private int codeResult;
    private String controlId;
    private Intent activityResult;


    /**
     * Reads the request code, the result code, the control id and then the Intent, which is the
     * order writeToParcel uses.
     */
    private ControlActivityResult(Parcel source){
        this.codeRequest = source.readInt();
        this.codeResult = source.readInt();
        this.controlId = source.readString();
        this.activityResult = source.<Intent> readParcelable(Intent.class.getClassLoader());
    }

    /**
     * The codes are plain ints stored without any check.
     */
    public ControlActivityResult(String controlId, Intent activityResult, int codeRequest, int codeResult){
        super();
        this.controlId = controlId;
        this.activityResult = activityResult;
        this.codeResult = codeResult;
        this.codeRequest = codeRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Intent getActivityResult() {
        return activityResult;
    }

    public int getCodeRequest() {
        return codeRequest;
    }

    public int getCodeResult() {
        return codeResult;
    }

    public String getControlId() {
        return controlId;
    }

    /**
     * A result is valid only when it has a non-empty control id. The notice is logged only when
     * DebugFlags.enabled is set.
     */
    public boolean isValid(){
        boolean res = true;
        if (TextUtils.isEmpty(controlId)) {
            res = false;
            if (DebugFlags.enabled) {
                LoggerRegistry.getLogger().logNotice(this.mTag, "controlId empty");
            }
        }
        return res;
    }

    public void setActivityResult(Intent activityResult) {
        this.activityResult = activityResult;
    }

    public void setCodeRequest(int codeRequest) {
        this.codeRequest = codeRequest;
    }

    public void setCodeResult(int codeResult) {
        this.codeResult = codeResult;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codeRequest);
        dest.writeInt(this.codeResult);
        dest.writeString(this.controlId);
        // The Intent is always written with flags 0, whatever flags value the caller passes.
        dest.writeParcelable(this.activityResult, 0);
    }
}
