package altenor.obfuscated.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * a FAQ article: id, title and its HTML page
 */
public class Article implements Parcelable {

    private final String id;
    private final String title;
    private final String body;

    public Article(String id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(body);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
