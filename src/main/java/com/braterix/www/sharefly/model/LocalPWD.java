package com.braterix.www.sharefly.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One scanned Wi-Fi network. Entries are equal by ssid and sort with the stronger signal first.
 * For the app's own groups (SSID "Yiba-" + Base64 of the creator's avatar and nickname) the
 * password follows from the SSID itself, see {@link #groupPassword(String)}.
 */
public class LocalPWD implements Parcelable, Comparable<LocalPWD> {
    /** SSID prefix of a group created by this app. */
    public static final String GROUP_PREFIX = "Yiba-";

    public String ssid;
    public String bssid;
    public String capabilities;
    public String password;
    /** Avatar index of the group's creator, as text (from the SSID). */
    public String avatarIndex;
    /** Nickname of the group's creator (from the SSID). */
    public String nickname;
    public int level;
    public boolean saved;
    public boolean selected;
    public boolean connecting;
    public boolean connected;
    public boolean secured;

    public LocalPWD() {
    }

    protected LocalPWD(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        capabilities = in.readString();
        password = in.readString();
        avatarIndex = in.readString();
        nickname = in.readString();
        level = in.readInt();
        saved = in.readByte() != 0;
        selected = in.readByte() != 0;
        connecting = in.readByte() != 0;
        connected = in.readByte() != 0;
        secured = in.readByte() != 0;
    }

    /**
     * The WPA2 password of a group: the first 16 hex digits of the SHA-256 of its SSID. Creator
     * and joiner both derive it from the SSID. Returns null for other SSIDs: those without
     * GROUP_PREFIX or with no Base64 after it as Base64Utils.encode writes it (padded, trimmed).
     */
    public static String groupPassword(String ssid) {
        if (ssid == null || !ssid.startsWith(GROUP_PREFIX) || !ssid.substring(GROUP_PREFIX.length())
                .matches("([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)")) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(ssid.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSsid() {
        return ssid;
    }

    /** Also sets the password to groupPassword(ssid), so networks other than groups keep none. */
    public void setSsid(String ssid) {
        this.ssid = ssid;
        this.password = groupPassword(ssid);
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    /** Stronger signal (higher level) first. */
    @Override
    public int compareTo(LocalPWD other) {
        return Integer.compare(other.level, level);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalPWD)) {
            return false;
        }
        LocalPWD other = (LocalPWD) o;
        return ssid == null ? other.ssid == null : ssid.equals(other.ssid);
    }

    @Override
    public int hashCode() {
        return ssid == null ? 0 : ssid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(capabilities);
        dest.writeString(password);
        dest.writeString(avatarIndex);
        dest.writeString(nickname);
        dest.writeInt(level);
        dest.writeByte((byte) (saved ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (connecting ? 1 : 0));
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (secured ? 1 : 0));
    }

    public static final Creator<LocalPWD> CREATOR = new Creator<LocalPWD>() {
        @Override
        public LocalPWD createFromParcel(Parcel in) {
            return new LocalPWD(in);
        }

        @Override
        public LocalPWD[] newArray(int size) {
            return new LocalPWD[size];
        }
    };
}
