package com.raltalor.purple.storytellingengine.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.msgpack.core.MessageFormat;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ValueType;

/**
 * The reading state of an issue (the page the reader is on, and what the pages keep of themselves) as the reader
 * stores it in soft bookmarks and bookmarks: named values, serialized as MessagePack, a key string followed by its
 * value (string, integer, float, double or boolean); a nested state is an extension value of type
 * {@value #NESTED_STATE_TYPE} that holds the nested state's own bytes (the format the bookmark migration writes).
 */
public class StorytellingState {

    static final byte NESTED_STATE_TYPE = 66;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public StorytellingState() {
    }

    public boolean containsKey(final String key) {
        return values.containsKey(key);
    }

    public void putString(final String key, final String value) {
        values.put(key, value);
    }

    public void putLong(final String key, final long value) {
        values.put(key, value);
    }

    /**
     * @return the integer value of the key, or the default when the key holds none
     */
    public long getLong(final String key, final long defaultValue) {
        final Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    /**
     * @return the state as MessagePack bytes
     */
    public byte[] serialize() throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (MessagePacker packer = MessagePack.newDefaultPacker(output)) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                packer.packString(entry.getKey());
                final Object value = entry.getValue();
                if (value instanceof String) {
                    packer.packString((String) value);
                } else if (value instanceof Long) {
                    packer.packLong((Long) value);
                } else if (value instanceof Float) {
                    packer.packFloat((Float) value);
                } else if (value instanceof Double) {
                    packer.packDouble((Double) value);
                } else if (value instanceof Boolean) {
                    packer.packBoolean((Boolean) value);
                } else {
                    final byte[] nested = ((StorytellingState) value).serialize();
                    packer.packExtensionTypeHeader(NESTED_STATE_TYPE, nested.length);
                    packer.writePayload(nested);
                }
            }
        }
        return output.toByteArray();
    }

    /**
     * Reads a state from its MessagePack bytes.
     *
     * @throws IOException when the bytes are not a serialized state
     */
    public static StorytellingState deserialize(final byte[] data) throws IOException {
        final StorytellingState state = new StorytellingState();
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data)) {
            while (unpacker.hasNext()) {
                if (unpacker.getNextFormat().getValueType() != ValueType.STRING) {
                    throw new IOException("State key expected, found " + unpacker.getNextFormat());
                }
                final String key = unpacker.unpackString();
                if (!unpacker.hasNext()) {
                    throw new IOException("No value for state key " + key);
                }
                final MessageFormat format = unpacker.getNextFormat();
                switch (format.getValueType()) {
                    case STRING:
                        state.values.put(key, unpacker.unpackString());
                        break;
                    case INTEGER:
                        state.values.put(key, unpacker.unpackLong());
                        break;
                    case FLOAT:
                        if (format == MessageFormat.FLOAT32) {
                            state.values.put(key, unpacker.unpackFloat());
                        } else {
                            state.values.put(key, unpacker.unpackDouble());
                        }
                        break;
                    case BOOLEAN:
                        state.values.put(key, unpacker.unpackBoolean());
                        break;
                    case EXTENSION:
                        final org.msgpack.core.ExtensionTypeHeader header = unpacker.unpackExtensionTypeHeader();
                        if (header.getType() != NESTED_STATE_TYPE) {
                            throw new IOException("Unknown state extension type " + header.getType() + " for key " + key);
                        }
                        state.values.put(key, deserialize(unpacker.readPayload(header.getLength())));
                        break;
                    default:
                        throw new IOException("Unsupported state value " + format + " for key " + key);
                }
            }
        } catch (org.msgpack.core.MessagePackException e) {
            throw new IOException("Corrupt state", e);
        }
        return state;
    }

    @Override
    public String toString() {
        return "StorytellingState" + values;
    }
}
