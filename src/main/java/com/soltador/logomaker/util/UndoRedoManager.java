/*
 * Converts recorded undo and redo actions that came from an iOS source into this app's canvas
 * coordinates and zoom values. A single shared instance holds the conversion settings, so the
 * source flag, scale, offsets and logo plane must be set before parse is called. parse then
 * rewrites the JSON positions and zooms of create, delete, move, move-all and zoom actions in
 * place and returns the same object. Shape and text sizes are taken from the live views on the
 * plane wherever a view with the matching tag exists.
 */
package com.soltador.logomaker.util;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.components.ILogoView;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.components.LogoShape;
import com.soltador.logomaker.components.LogoTextView;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.vo.ActionVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UndoRedoManager {
    private static UndoRedoManager _instance;
    private boolean isFromIOS = false;
    private LogoPlane logoPlane;
    private float scale = 1f;
    private float XOffset = 0;
    private float YOffset = 0;
    private UndoRedoManager() {
    }

    public static UndoRedoManager getInstance() {
        if (_instance == null) {
            _instance = new UndoRedoManager();
        }
        return _instance;
    }

    /**
     * Records whether later actions come from iOS; while it is false, parse returns every action
     * unchanged.
     */
    public void isFromIOS(boolean isFromIOS) {
        this.isFromIOS = isFromIOS;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffset(float XOffset, float YOffset) {
        this.XOffset = XOffset;
        this.YOffset = YOffset;
    }
    public void setLogoPlane(LogoPlane logoPlane) {
        this.logoPlane = logoPlane;
    }

    public ActionVO parse(ActionVO vo) {
        if (!isFromIOS)
            return vo;
        if (vo.action == null) {
            return vo;
        }
        // Any exception ends the conversion silently, so vo comes back with whatever was converted
        // before the failure.
        try {
            if (vo.action.equals(Action.CREATE) || vo.action.equals(Action.DELETE)) {
                // A create or delete can carry one object or an array of objects, and each object
                // is converted the same way.
                if (vo.newValue instanceof JSONArray) {
                    JSONArray array = (JSONArray) vo.newValue;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        scaleCreateAndDelete(jsonObject);
                    }
                } else {
                    scaleCreateAndDelete((JSONObject) vo.newValue);
                }
            } else if (vo.action.equals(Action.MOVE)) {
                // Both the old and new positions are converted the same way.
                JSONObject newValue = (JSONObject) vo.newValue;
                move(newValue, vo.name);
                JSONObject oldValue = (JSONObject) vo.oldValue;
                move(oldValue, vo.name);
            } else if (vo.action.equals(Action.MOVE_ALL_OBJECT)) {
                // Each item in a move-all carries its own id, which is used to find the matching
                // view.
                JSONArray newValue = (JSONArray) vo.newValue;
                for (int i = 0; i < newValue.length(); i++) {
                    JSONObject jsonObject = newValue.getJSONObject(i);
                    move(jsonObject, jsonObject.getString("id"));
                }
                JSONArray oldValue = (JSONArray) vo.oldValue;
                for (int i = 0; i < oldValue.length(); i++) {
                    JSONObject jsonObject = oldValue.getJSONObject(i);
                    move(jsonObject, jsonObject.getString("id"));
                }
            } else if (vo.action.equals(Action.ZOOM)) {
                zoom(vo);
            }

        } catch (Exception e) {
        }
        return vo;
    }

    private void scaleCreateAndDelete(JSONObject value) throws JSONException {
        String type = value.optString("type", "");
        if (type.equals("shape")) {
            int zoom = value.getInt("zoom");
            // With zoom 50 and scale 1 the stored zoom becomes 90.9, which scaleXAndYShape then
            // reads back through getInt as 90.
            value.put("zoom", zoom * scale * 1.818f);
            scaleXAndYShape(value);
        } else {
            scaleXAndYText(value);
        }
    }

    // Text positions are left unchanged.
    private void scaleXAndYText(JSONObject value) throws JSONException {
    }

    private void scaleXAndYShape(JSONObject value) throws JSONException {
        float x = value.getInt("x");
        float y = value.getInt("y");
        int zoom = value.getInt("zoom");
        // The radius uses integer arithmetic: for zoom 90, 512 * 90 / 100 is 460, and half of that
        // is 230.
        float radius = (512 * zoom / 100) / 2;
        // Turns the stored center into a top-left corner: x 100 with scale 1, radius 230 and
        // XOffset 0 becomes -130.
        value.put("x", x * scale - radius + XOffset);
        value.put("y", y * scale - radius + YOffset);
    }

    private void move(JSONObject object, String id) throws JSONException {
        if (logoPlane != null) {
            ILogoView logoView = (ILogoView) logoPlane.findViewWithTag(id);
            if (logoView != null) {
                if (logoView instanceof LogoShape) {
                    // Shapes subtract half the shape height on both axes.
                    float centerX = object.getInt("x") * scale;
                    LogoShape shape = (LogoShape) logoView;
                    float height = shape.getShapeHeight() / 2;
                    object.put("x", centerX - height + XOffset);
                    float centerY = object.getInt("y") * scale;
                    object.put("y", centerY - height + YOffset);
                } else {
                    LogoTextView textView = (LogoTextView) logoView;

                    float width = textView.getWidth() / 2.0f;
                    float height = textView.getHeight() / 2.0f;
                    float centerX = object.getInt("x") * scale;
                    float centerY = object.getInt("y") * scale;
                    float left = centerX - width;
                    float top = centerY - height;
                    // Text subtracts half the view width and height to get its top-left corner,
                    // and x also gets the view's zoom added.
                    object.put("x", left + XOffset + textView.getZoom());
                    object.put("y", top + YOffset);
                }
            } else {
                // Without a matching view only scale and offset apply: x 200 with scale 0.5 and
                // XOffset 10 becomes 110.
                object.put("x", object.getInt("x") * scale + XOffset);
                object.put("y", object.getInt("y") * scale + YOffset);

            }
        } else {
            object.put("x", object.getInt("x") * scale + XOffset);
            object.put("y", object.getInt("y") * scale + YOffset);

        }
    }

    private void zoom(ActionVO vo) throws JSONException {
        try {
            // Only shape zooms are converted, and each value is parsed from its string form, so
            // parsing stops at the first value that is not a whole number, which is logged.
            if (logoPlane != null && logoPlane.findViewWithTag(vo.name) instanceof LogoShape) {
                vo.newValue = Integer.parseInt(vo.newValue + "") * scale * 1.818f;
                vo.oldValue = Integer.parseInt(vo.oldValue + "") * scale * 1.818f;
            }
        } catch (Exception e) {
            Logger.print(e);
        }
    }
}
