/*
 * Serializable filter entry pairing a name with its effect string, both public fields set by the
 * constructor.
 */
package me.obnolio.uuchat.model;

import java.io.Serializable;

public class FilterType implements Serializable {
    //滤镜名
    public String typeName;
    //滤镜效果
    public String Effect;

    public FilterType(String typeName, String effect) {
        this.typeName = typeName;
        Effect = effect;
    }

}
