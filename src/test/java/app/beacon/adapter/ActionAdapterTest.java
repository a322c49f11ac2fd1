/*
 * Checks that Gson with ActionAdapter registered reads a single-quoted JSON action into Action and
 * its nested ActionContent, and writes it back as the same JSON tree. A second case checks null
 * values, an unknown nested key and a lone proximity.
 */
package app.beacon.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.beacon.model.Proximity;
import app.beacon.model.device.Action;
import app.beacon.model.device.ActionContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import java.util.Arrays;
import org.junit.Test;

public class ActionAdapterTest {
  private final Gson gson =
      new GsonBuilder().registerTypeAdapter(Action.class, new ActionAdapter()).create();

  @Test
  public void readsAndWritesAction() {
    // Gson parses leniently, so single quotes are accepted; the content fields sit flat beside the
    // action fields, yet they land in ActionContent.
    String json = "{'id':'0e2c4a3b-1d5f-4e6a-9b7c-8d9e0f1a2b3c','actionType':'CONTENT',"
        + "'proximity':'NEAR','url':'https://a.io/x','contentLength':12,'contentType':'image/png',"
        + "'contentCategory':'IMAGE','content':'c1','conversionInProgress':true,"
        + "'deviceUniqueIds':['d1','d2']}";
    Action a = gson.fromJson(json, Action.class);
    assertEquals("0e2c4a3b-1d5f-4e6a-9b7c-8d9e0f1a2b3c", a.getId().toString());
    assertEquals(Action.ActionType.CONTENT, a.getActionType());
    assertEquals(Proximity.NEAR, a.getProximity());
    assertEquals("https://a.io/x", a.getUrl());
    ActionContent c = a.getContent();
    assertEquals(Integer.valueOf(12), c.getContentLength());
    assertEquals("image/png", c.getContentType());
    assertEquals(ActionContent.Category.IMAGE, c.getContentCategory());
    assertEquals("c1", c.getContent());
    assertEquals(true, c.isConversionInProgress());
    assertEquals(Arrays.asList("d1", "d2"), a.getDeviceUniqueIds());
    // Comparing parsed trees ignores key order and quoting, so this checks that the writer gives
    // exactly these keys and values.
    assertEquals(JsonParser.parseString(json), JsonParser.parseString(gson.toJson(a)));
  }

  @Test
  public void nullKeepsDefaultAndUnknownKeySkipped() {
    // 'extra' holds an object with an array inside, which checks that an unknown value is skipped
    // whole and that 'proximity' after it is still read.
    Action a = gson.fromJson(
        "{'url':null,'contentLength':null,'extra':{'x':[1]},'proximity':'FAR'}", Action.class);
    assertNull(a.getUrl());
    // getContent is not null even though no content key is present, and the null length stays
    // null.
    assertNull(a.getContent().getContentLength());
    assertEquals(Proximity.FAR, a.getProximity());
  }
}
