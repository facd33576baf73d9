/*
 * Plain holder for one listed app: an icon drawable, a title, a link string and a checked flag,
 * exposed as public fields plus getters and setters that add no checks.
 */
package pelleza.applock.appdata.utils;

import android.graphics.drawable.Drawable;

public class AppItem {

    public Drawable icon;
    public String title;
    public boolean checked;
    public String link;

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setTitle(String appName) {
        this.title = appName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked(){
        return checked;
    }

    public String getTitle(){
        return title;
    }

    public void setLink(String link){
        this.link = link;
    }

    public String getLink(){
        return link;
    }

    public Drawable getIcon(){
        return icon;
    }

}
