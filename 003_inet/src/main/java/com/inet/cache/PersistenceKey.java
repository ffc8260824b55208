package com.inet.cache;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.persistence.spi.PersistenceHelper;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a key in a persistent map. The key value is always lowercase.
 */
@JsonData
@InternalApi
public class PersistenceKey implements Serializable {

    /**
     * Maximum key length in characters, checked on the lowercased value: 200 passes and 201 is
     * rejected.
     */
    private static final int KEY_VALUE_LENGTH_LIMIT = 200;

    @Nonnull
    private final String keyValue;

    /**
     * runtimeData is only used at runtime and is not serialized. Two keys with the same key string but different
     * runtimeData objects are treated as different keys.
     */
    private transient Object runtimeData;

    /**
     * don't use. Only for deserialisation purposes using by json-mapper
     */
    private PersistenceKey() {
        // Leaves keyValue null despite @Nonnull; hashCode and equals tolerate this state.
        keyValue = null;
    }

    private PersistenceKey( @Nonnull String key, @Nullable Object runtimeData ) {
        this.runtimeData = runtimeData;
        // We have to ensure all keys are lowercase, so we do.
        this.keyValue = key.toLowerCase();
    }

    /**
     * Create factory method for PersistenceKey. Checks that the given keyValue string is valid for a persistent key. If
     * an illegal string is given, an IllegalArgumentException is thrown.
     * <p>
     * This function converts the given {@code key} value to lower case.
     * </p>
     *
     * @param key the key value string to be checked if it is valid specified {@link String}
     * @return new PersistenceKey, throws an IllegalArgumentException if key is not valid.
     * @see com.inet.persistence.spi.PersistenceHelper#checkName(String)
     */
    public static @Nonnull PersistenceKey create( @Nonnull String key ) {
        // Validation runs on the lowercased value, so the length limit and the name check apply
        // after conversion.
        PersistenceKey persistenceKey = new PersistenceKey( key, null );
        validateKeyValue( persistenceKey.keyValue );
        return persistenceKey;
    }

    /**
     * Create factory method for PersistenceKey. Checks that the given keyValue string is valid for a persistent key. If
     * an illegal string is given, an IllegalArgumentException is thrown.
     * <p>
     * All keys are lowercase.
     * </p>
     *
     * @param key         the key value string
     * @param runtimeData only required for runtime
     * @return new PersistenceKey, throws an IllegalArgumentException if key is not valid.
     * @see #getRuntimeData()
     * @see com.inet.persistence.spi.PersistenceHelper#checkName(String) checkName(String)
     */
    public static @Nonnull PersistenceKey create( @Nonnull String key, Object runtimeData ) {
        PersistenceKey persistenceKey = new PersistenceKey( key, runtimeData );
        validateKeyValue( persistenceKey.keyValue );
        return persistenceKey;
    }

    /**
     * Creates a key from a deserialized key value without validating it.
     *
     * @param key the key
     * @return this key
     */
    public static @Nonnull PersistenceKey createFromDeserializedKey( @Nonnull String key ) {
        // Skips validation, so keys over the length limit or failing the name check are accepted
        // here.
        return new PersistenceKey( key, null );
    }

    /**
     * Gets the keyValue String value of this key.
     *
     * @return key String value (all lowercase)
     */
    public @Nonnull String keyValue() {
        return keyValue;
    }

    static void validateKeyValue( String keyValue ) {
        // A null key never reaches here from create, because the constructor's toLowerCase already
        // throws NullPointerException.
        if( keyValue == null || keyValue.length() > KEY_VALUE_LENGTH_LIMIT ) {
            throw new IllegalArgumentException( "given key is invalid: " + keyValue );
        }

        PersistenceHelper.checkName( keyValue );
    }

    /**
     * equals to {@link #keyValue()}
     */
    @Override
    public @Nonnull String toString() {
        return keyValue;
    }

    /**
     * Uses only keyValue, so keys that equals treats as equal always hash alike, whatever their
     * runtime data. The result is 31 plus the string hash, or 31 when keyValue is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( keyValue == null ? 0 : keyValue.hashCode() );
        return result;
    }

    /**
     * Gets the runtime data of this key.
     *
     * @return the actual runtimeData instance
     */
    public Object getRuntimeData() {
        return runtimeData;
    }

    @Override
    public boolean equals( @Nullable Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        if( getClass() != obj.getClass() ) {
            return false;
        }
        PersistenceKey other = (PersistenceKey)obj;
        // Keys with different runtime data are different keys. A key without runtime data
        // only equals another key without runtime data and the same key value.
        if( !Objects.equals( runtimeData, other.runtimeData ) ) {
            return false;
        }
        return Objects.equals( keyValue, other.keyValue );
    }

}
