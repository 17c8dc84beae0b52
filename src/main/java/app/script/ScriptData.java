/*
 * Holds one compiled script module read from JSON: its name, version, function entry points,
 * constant pools and pcode, which parse also decodes from Base64 into bytes. parse walks the
 * top-level keys, sending array values to the constant lists or to parseFunctions and scalar
 * values to the named fields. Unknown keys are ignored, and any exception stops parsing and
 * returns whatever fields were filled so far.
 */
package app.script;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import formula.check.NamedId;

public class ScriptData {

  public String scriptName;
  public Integer versionCode;
  public List<NamedId> functions;
  public Integer pCodeSize;
  public Integer endInitPCode;
  public byte[] pCodeBytes;
  public List<String> constStrings;
  public List<Double> constDoubles;
  public List<Long> constLongs;
  public List<Integer> constInts;
  public String pCodeDump;
  public String pCode;

  /**
   * Builds one NamedId per array element from its name and memoryAddress keys. A key whose read or
   * cast fails stays null, and an element that is not an object is skipped, so the result can be
   * shorter than the array.
   */
  public ArrayList<NamedId> parseFunctions(JSONArray jsonFunc) {
    ArrayList<NamedId> functions = new ArrayList<NamedId>();
    for (int i = 0; i < jsonFunc.length(); i++) {
      try {
        JSONObject jsonDownloadItem = jsonFunc.getJSONObject(i);
        Iterator<String> keys = jsonDownloadItem.keys();
        String name=null;
        Integer memoryAddress=null;
        while (keys.hasNext()) {
          try {
            String key = keys.next();

          Object val = jsonDownloadItem.get(key);
          switch (key) {
            case "name":
              name = val.toString();
              break;

            case "memoryAddress":
              // The cast needs a JSON Integer; any other type throws, is caught, and leaves
              // memoryAddress null.
              memoryAddress = (Integer) val;
              break;

          }
        } catch (Exception e) {
          }
        }
        functions.add(new NamedId(name,memoryAddress));
      } catch (Exception e) {
      }
    }
    return functions;
  }

  /**
   * Returns a new ScriptData rather than filling this one.
   */
  public ScriptData parse(String json) {

    ScriptData data=new ScriptData();
    try {
      JSONObject jsonScript = new JSONObject(json);
      Iterator<String> keys = jsonScript.keys();
      while (keys.hasNext()) {
        String k = keys.next();
        Object val = jsonScript.get(k);

        if (val instanceof JSONArray) {
          JSONArray array = (JSONArray) val;
          ArrayList values  = new ArrayList<>();
          for (int i = 0; i < array.length(); i++) {
            Object object = array.get(i);
            values.add(object);
          }

          switch ((String) k) {
            case "functions": {
              data.functions=parseFunctions(array);
            } break;
            case "constString": {
              // Elements are copied as JSON produced them, with no type check, so constDoubles and
              // constLongs may hold Integer objects; the interpreter's DCONST and getLongConstant
              // accept that.
              data.constStrings= new ArrayList<>(values);
            } break;
            case "constDouble": {
              data.constDoubles= new ArrayList<>(values);
            } break;
            case "constLong": {
              data.constLongs= new ArrayList<>(values);
            } break;

            case "constInt": {
              data.constInts= new ArrayList<>(values);
            } break;
          }
        }
        else {
          switch ((String) k) {
            case "scriptName": {
              data.scriptName = (String) val;
            } break;
            case "versionCode": {
              data.versionCode = (Integer) val;
            } break;
            case "pCodeSize": {
              data.pCodeSize = (Integer) val;
            } break;

            case "endInitPCode": {
              data.endInitPCode = (Integer) val;
            } break;

            case "pCodeDump": {
              data.pCodeDump = (String) val;
            } break;

            case "pCode": {
              data.pCode = val.toString();
              // pCode keeps the text, while pCodeBytes holds the decoded bytes the interpreter
              // reads; invalid Base64 throws and ends parsing here.
              data.pCodeBytes = Base64.decode(val.toString(), Base64.DEFAULT);
            } break;
          }
        }


      }
    } catch (Exception e) {
    }
    return data;
  }
}
