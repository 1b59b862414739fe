package altenor.obfuscated.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the user the device is synced for: id, name, email and the game's custom properties
 */
public class UserProfile implements Parcelable {

    private String userId;
    private String name;
    private String email;
    private JSONObject properties;

    public UserProfile(String userId, String name, String email, JSONObject properties) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.properties = properties;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    public UserProfile copy() {
        JSONObject propertiesCopy = null;
        if (properties != null) {
            try {
                propertiesCopy = new JSONObject(properties.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new UserProfile(userId, name, email, propertiesCopy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(properties == null ? null : properties.toString());
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            String userId = in.readString();
            String name = in.readString();
            String email = in.readString();
            String json = in.readString();
            JSONObject properties = null;
            if (json != null) {
                try {
                    properties = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new UserProfile(userId, name, email, properties);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
