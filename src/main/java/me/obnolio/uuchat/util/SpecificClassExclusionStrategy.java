package me.obnolio.uuchat.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson exclusion of one class as a whole and of the fields that another class declares, e.g.
 * (null, Model.class) writes a model's own fields without those of the ORM's base class. Either
 * class may be null.
 */
public class SpecificClassExclusionStrategy implements ExclusionStrategy {

    private final Class<?> mExcludedClass;

    private final Class<?> mExcludedFieldsClass;

    public SpecificClassExclusionStrategy(Class<?> excludedClass, Class<?> excludedFieldsClass) {
        mExcludedClass = excludedClass;
        mExcludedFieldsClass = excludedFieldsClass;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return mExcludedClass != null && mExcludedClass.equals(clazz);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return mExcludedFieldsClass != null && mExcludedFieldsClass.equals(f.getDeclaringClass());
    }
}
