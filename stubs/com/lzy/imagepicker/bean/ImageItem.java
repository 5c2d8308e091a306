// Stand-in for ImagePicker's ImageItem (com.lzy.imagepicker.bean): one picked image, as a local file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
