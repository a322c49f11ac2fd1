package app.beacon.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

/**
 * Abstract base class for type adapters.
 *
 * @param <T> The class handled by the type adapter.
 */
public abstract class BaseAdapter<T> extends TypeAdapter<T> {

  /**
   * Writes the serialized form of the provided {@code value} to the {@code writer} object.
   *
   * @param writer The {@link com.google.gson.stream.JsonWriter} object to write the serialized
   *               form of the {@code value} to.
   * @param value The value to write.
   * @throws IOException If any I/O error occurs during writing.
   */
  protected void writeBoolean(JsonWriter writer, String name, Boolean value) throws IOException {
    // Every helper here writes the name first, then either nullValue() or the value, so every key
    // is always emitted. Whether a null pair survives in the output depends on the writer's
    // serializeNulls setting: when it is off, JsonWriter drops the pending name together with the
    // null.
    writer.name(name);
    if (value == null) {
      writer.nullValue();
    } else {
      // booleanValue() unboxes only after the null check, so a null Boolean never throws here.
      writer.value(value.booleanValue());
    }
  }

  /**
   * Writes the serialized form of the provided {@code value} to the {@code writer} object.
   *
   * @param writer The {@link com.google.gson.stream.JsonWriter} object to write the serialized
   *               form of the {@code value} to.
   * @param value The {@link Enum} value to write.
   * @throws IOException If any I/O error occurs during writing.
   */
  protected void writeEnum(JsonWriter writer, String name, Enum value) throws IOException {
    writer.name(name);
    if (value == null) {
      writer.nullValue();
    } else {
      // The constant's name() is written, not toString(). Readers that rebuild the value with
      // valueOf rely on this.
      writer.value(value.name());
    }
  }

  /**
   * Writes the serialized form of the provided {@code value} to the {@code writer} object.
   *
   * @param writer The {@link com.google.gson.stream.JsonWriter} object to write the serialized
   *               form of the {@code value} to.
   * @param value The {@link Integer} value to write.
   * @throws IOException If any I/O error occurs during writing.
   */
  protected void writeInteger(JsonWriter writer, String name, Integer value) throws IOException {
    writer.name(name);
    if (value == null) {
      writer.nullValue();
    } else {
      // JsonWriter.value(Number) is used for the boxed Integer. A null never reaches it because of
      // the check above.
      writer.value(value);
    }
  }

  /**
   * Writes the serialized form of the provided {@code value} to the {@code writer} object.
   *
   * @param writer The {@link com.google.gson.stream.JsonWriter} object to write the serialized
   *               form of the {@code value} to.
   * @param value The {@link Long} value to write.
   * @throws IOException If any I/O error occurs during writing.
   */
  protected void writeLong(JsonWriter writer, String name, Long value) throws IOException {
    writer.name(name);
    if (value == null) {
      writer.nullValue();
    } else {
      writer.value(value);
    }
  }

  /**
   * Writes the serialized form of the provided {@code value} to the {@code writer} object.
   *
   * @param writer The {@link com.google.gson.stream.JsonWriter} object to write the serialized
   *               form of the {@code value} to.
   * @param value The {@link String} value to write.
   * @throws IOException If any I/O error occurs during writing.
   */
  protected void writeString(JsonWriter writer, String name, String value) throws IOException {
    writer.name(name);
    if (value == null) {
      writer.nullValue();
    } else {
      writer.value(value);
    }
  }

  /**
   * Writes the serialized form of the provided {@code value} to the {@code writer} object.
   *
   * @param writer The {@link com.google.gson.stream.JsonWriter} object to write the serialized
   *               form of the {@code value} to.
   * @param value The {@link UUID} value to write.
   * @throws IOException If any I/O error occurs during writing.
   */
  protected void writeUuid(JsonWriter writer, String name, UUID value) throws IOException {
    writer.name(name);
    if (value == null) {
      writer.nullValue();
    } else {
      // Written in the standard UUID text form that UUID.fromString accepts.
      writer.value(value.toString());
    }
  }
}
