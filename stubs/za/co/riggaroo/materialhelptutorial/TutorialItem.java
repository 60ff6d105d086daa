/*
 * Stand-in for the materialhelptutorial library, which no registry here serves: one page of a
 * tutorial (title, text, background colour and picture).
 */
package za.co.riggaroo.materialhelptutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialItem implements Parcelable {

    private final String title;
    private final String content;
    private final int backgroundColor;
    private final int drawable;

    public TutorialItem(String title, String content, int backgroundColor, int drawable) {
        this.title = title;
        this.content = content;
        this.backgroundColor = backgroundColor;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDrawable() {
        return drawable;
    }

    protected TutorialItem(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(backgroundColor);
        dest.writeInt(drawable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in);
        }

        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };
}
