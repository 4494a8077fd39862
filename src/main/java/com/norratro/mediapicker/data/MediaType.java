/*
 * Integer media kind codes, where ALL's value 3 equals IMAGE | VIDEO.
 */
package com.norratro.mediapicker.data;

public interface MediaType {
    int MEDIA_TYPE_IMAGE = 1;
    int MEDIA_TYPE_VIDEO = 2;
    int MEDIA_TYPE_ALL = 3;
}
