/*
 * Holds a code string and its Type under a UUID. The no-argument constructor generates a random
 * UUID, while Code(UUID) keeps the one the caller passes in. Type and code stay null until they
 * are set.
 */
package ru.briravik.db.models;

import java.util.UUID;

public class Code {

    private UUID mId;
    public enum Type {BAR, QR, ALPHANUMERIC}
    private Type mType;
    private String mCode;

    public Code() {
        this(UUID.randomUUID());
    }

    public Code(UUID id) {
        mId = id;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public Type getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }

    public UUID getId() {
        return mId;
    }
}
