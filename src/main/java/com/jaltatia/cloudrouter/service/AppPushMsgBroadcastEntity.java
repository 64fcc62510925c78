package com.jaltatia.cloudrouter.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push message as the push services store it and broadcast it ("msg_service_extra"). The
 * event is the message kind, e.g. "newApp", "newFirmware" or "newPlugIn"; encode names the
 * charset of the URL-encoded content.
 */
public class AppPushMsgBroadcastEntity implements Parcelable {
    public String msgId;
    public String deviceId;
    public String mac;
    public String time;
    public String content;
    public String encode;
    public String event;
    public String eventType;
    public String pluginId;
    public int popup;
    public int bootup;
    public int messageBar;
    public int retainedMessageBar;
    public int messageDisplayDisabled;
    public int statusBarDisabled;

    public AppPushMsgBroadcastEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AppPushMsgBroadcastEntity(Parcel in) {
        msgId = in.readString();
        deviceId = in.readString();
        mac = in.readString();
        time = in.readString();
        content = in.readString();
        encode = in.readString();
        event = in.readString();
        eventType = in.readString();
        pluginId = in.readString();
        popup = in.readInt();
        bootup = in.readInt();
        messageBar = in.readInt();
        retainedMessageBar = in.readInt();
        messageDisplayDisabled = in.readInt();
        statusBarDisabled = in.readInt();
    }

    public static final Creator<AppPushMsgBroadcastEntity> CREATOR = new Creator<AppPushMsgBroadcastEntity>() {
        @Override
        public AppPushMsgBroadcastEntity createFromParcel(Parcel in) {
            return new AppPushMsgBroadcastEntity(in);
        }

        @Override
        public AppPushMsgBroadcastEntity[] newArray(int size) {
            return new AppPushMsgBroadcastEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(deviceId);
        dest.writeString(mac);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(encode);
        dest.writeString(event);
        dest.writeString(eventType);
        dest.writeString(pluginId);
        dest.writeInt(popup);
        dest.writeInt(bootup);
        dest.writeInt(messageBar);
        dest.writeInt(retainedMessageBar);
        dest.writeInt(messageDisplayDisabled);
        dest.writeInt(statusBarDisabled);
    }
}
