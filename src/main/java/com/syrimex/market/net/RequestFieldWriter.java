/*
 * Writes a request object's fields into the request JSON by reflection, walking from the runtime
 * class up to SelroVanRequest, inclusive. Each instance field that is not static, transient or
 * @Ignored must carry a non-blank @SerializedName. A non-null value is MD5-hashed if marked
 * @Encoded, then encrypted if marked @Encrypted. It is then written at the top level, or, for
 * @Param fields, into a nested "params" object that is added only when at least one such field is
 * written.
 */
package com.syrimex.market.net;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.util.CryptoUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数字段写入
 */
public final class RequestFieldWriter {
    /**
     * This is the source of the field values; fields are read with get and never written.
     */
    private SelroVanRequest request;

    public RequestFieldWriter(SelroVanRequest request) {
        this.request = request;
    }

    public final void writeFields(JSONObject jsonObject) {
        Class clzz = this.request.getClass();
        Field[] fields;
        int fieldModifier;
        String fieldName;

        JSONObject params = null;
        do {
            // getDeclaredFields covers only the current class, so the loop climbs the
            // superclasses. Subclass fields come first, so a superclass field with the same
            // serialized name replaces the subclass value through a later put.
            fields = clzz.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    fieldModifier = field.getModifiers();
                    if (Modifier.isStatic(fieldModifier) || Modifier.isTransient(fieldModifier)) {
                        continue;
                    }

                    if (field.isAnnotationPresent(Ignored.class)) {
                        continue;
                    }

                    if (field.isAnnotationPresent(SerializedName.class)) {
                        fieldName = field.getAnnotation(SerializedName.class).value().trim();

                        if ("".equals(fieldName)) {
                            throw new IllegalArgumentException("The field "
                                    + field.getName()
                                    + " cannot be empty");
                        }
                    } else {
                        // The name check runs before the value is read, so a field without the
                        // annotation fails even when its value is null.
                        throw new IllegalArgumentException("The field "
                                + field.getName()
                                + " must be configured SerializedName annotation");
                    }

                    field.setAccessible(true);

                    Object fieldValue = null;
                    try {
                        fieldValue = field.get(this.request);

                        if (fieldValue == null) {
                            // Null values are left out entirely rather than written as JSON null.
                            continue;
                        }

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }

                    if (field.isAnnotationPresent(Encoded.class)) {
                        try {
                            String encodedPlant = Md5Utils.md5Hex(fieldValue.toString());
                            fieldValue = encodedPlant;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    }

                    // When both annotations are present, encryption is applied to the MD5 hex
                    // string, not to the original value.
                    if (field.isAnnotationPresent(Encrypted.class)) {
                        try {
                            String encryptedPlant = CryptoUtils.encryptToBase64(fieldValue.toString());
                            fieldValue = encryptedPlant;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    }

                    if (field.isAnnotationPresent(Param.class)) {
                        if (params == null) {
                            params = new NullSafeJsonObject();
                        }
                        try {
                            params.put(fieldName, fieldValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            jsonObject.put(fieldName, fieldValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Stops after SelroVanRequest's own fields, so its superclass Object is never scanned.
            if (clzz == SelroVanRequest.class) {
                break;
            }
            clzz = clzz.getSuperclass();
        } while (clzz != null);


        // "params" is put last, so it replaces any top-level field serialized under that same
        // name.
        if (params != null) {
            try {
                jsonObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
