package app.home2;

import java.io.Serializable;

/**
 * A partner app's section in "other categories" (sub_sections of the home feed): name, image,
 * short description and package name.
 */
public class SubSection implements Serializable {
    private final String name, image, desc, packageName;

    public SubSection(String name, String image, String desc, String packageName) {
        this.name = name;
        this.image = image;
        this.desc = desc;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }

    public String getPackageName() {
        return packageName;
    }
}
