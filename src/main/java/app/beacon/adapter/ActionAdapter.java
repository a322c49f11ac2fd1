/*
 * Converts Action objects to and from a flat JSON object using Gson's streaming reader and writer.
 * write emits the action's own fields, then the fields of its ActionContent inlined at the same
 * level, then the device id array. read takes the keys in any order. It routes action keys into an
 * Action.Builder and content keys into a separate ActionContent.Builder, and joins the two once
 * the object ends.
 */
package app.beacon.adapter;

import app.beacon.model.Proximity;
import app.beacon.model.device.Action;
import app.beacon.model.device.ActionContent;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A {@link com.google.gson.TypeAdapter} for objects of type {@link
 * Action}.
 */
public class ActionAdapter extends BaseAdapter<Action> {

  /**
   * Content fields are inlined into the enclosing action object rather than nested, and when
   * content is null none of the five keys is written at all.
   */
  private void writeContent(JsonWriter writer, ActionContent content) throws IOException {
    if (content == null) {
      return;
    }

    writeInteger(writer, "contentLength", content.getContentLength());
    writeString(writer, "contentType", content.getContentType());
    writeEnum(writer, "contentCategory", content.getContentCategory());
    writeString(writer, "content", content.getContent());
    writeBoolean(writer, "conversionInProgress", content.isConversionInProgress());
  }

  /**
   * The key is always written: a null list becomes a JSON null, while an empty list becomes [].
   */
  private void writeDeviceUniqueIds(JsonWriter writer, List<String> ids) throws IOException {
    writer.name("deviceUniqueIds");
    if (ids == null) {
      writer.nullValue();
      return;
    }

    writer.beginArray();
    for (String id : ids) {
      writer.value(id);
    }

    writer.endArray();
  }

  private List<String> readDeviceUniqueIds(JsonReader reader) throws IOException {
    reader.beginArray();
    List<String> result = new ArrayList<String>();
    while (reader.hasNext()) {
      result.add(reader.nextString());
    }
    reader.endArray();
    return result;
  }

  @Override
  public Action read(JsonReader reader) throws IOException {
    Action.Builder builder = new Action.Builder();
    ActionContent.Builder contentBuilder = new ActionContent.Builder();

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      // A null value is consumed and ignored, so the builder keeps its default for that key and
      // the switch never sees a null token.
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        continue;
      }
      switch (key) {
        case "id":
          // UUID.fromString and the enum valueOf calls below throw on malformed text or unknown
          // names, which aborts the whole read.
          builder.id(UUID.fromString(reader.nextString()));
          break;
        case "actionType":
          builder.actionType(Action.ActionType.valueOf(reader.nextString()));
          break;
        case "url":
          builder.url(reader.nextString());
          break;
        case "proximity":
          builder.proximity(Proximity.valueOf(reader.nextString()));
          break;
        case "contentLength":
          contentBuilder.contentLength(reader.nextInt());
          break;
        case "contentType":
          contentBuilder.contentType(reader.nextString());
          break;
        case "contentCategory":
          contentBuilder.contentCategory(ActionContent.Category.valueOf(reader.nextString()));
          break;
        case "content":
          contentBuilder.content(reader.nextString());
          break;
        case "conversionInProgress":
          contentBuilder.conversionInProgress(reader.nextBoolean());
          break;
        case "deviceUniqueIds":
          builder.deviceUniqueIds(readDeviceUniqueIds(reader));
          break;
        // Unknown keys are skipped whole, including nested objects or arrays, so the loop stays
        // aligned on the next name.
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    // The content is attached only after the loop because its keys may appear anywhere among the
    // action keys; it is set even when no content key was present, built from an empty builder.
    builder.content(contentBuilder.build());
    return builder.build();
  }

  @Override
  public void write(JsonWriter writer, Action value) throws IOException {
    writer.beginObject();
    writeUuid(writer, "id", value.getId());
    writeEnum(writer, "actionType", value.getActionType());
    writeEnum(writer, "proximity", value.getProximity());
    writeString(writer, "url", value.getUrl());
    writeContent(writer, value.getContent());
    writeDeviceUniqueIds(writer, value.getDeviceUniqueIds());
    writer.endObject();
  }
}
