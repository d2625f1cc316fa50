/*
 * Drives the logo editor through Robolectric the way a user would, then checks the results. Each
 * test opens EditActivity and works it with clicks on buttons, tool rows, swatches and drawer
 * rows, and with synthetic touch events sent to the board. It then checks three things: the
 * board's layers, the layer drawer's list, and the newest entry on the static
 * LogoUtils.actionListUndo stack. The static helpers at the end hold those shared steps, and every
 * test starts through openEditor, which clears the recorded actions. Where a click's effect is
 * read afterwards, the test first calls TestSupport.idle.
 */
package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.soltador.logomaker.adapters.FontAdapter;
import com.soltador.logomaker.adapters.ToolsAdapter;
import com.soltador.logomaker.colorpicker.LineColorPicker;
import com.soltador.logomaker.components.CustomSeekBar;
import com.soltador.logomaker.components.ILogoView;
import com.soltador.logomaker.components.LogoPlane;
import com.soltador.logomaker.components.LogoShape;
import com.soltador.logomaker.components.LogoTextView;
import com.soltador.logomaker.dialogs.ColorPickerDialog;
import com.soltador.logomaker.dialogs.IapDialog;
import com.soltador.logomaker.enums.Action;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.fragments.NavigationFragment;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.ActionVO;
import com.soltador.logomaker.vo.LayerVO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's jobs as a user runs them in EditActivity: add a shape, add and edit text, the
 * tools, colours, the layers drawer, undo and redo; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Runs before each test. It turns off auto save through the static AppManager.AUTO_SAVE flag
     * and clears what AppManager holds, so state one test leaves in these statics does not reach
     * the next.
     */
    @Before public void setUp() {
        TestSupport.firstRun();
        AppManager.AUTO_SAVE = false;
        AppManager.setData(null);
    }

    // ---- jobs ----

    @Test public void addShapeFromFreePageSearchSheetAndPremiumPrompt() {
        EditActivity edit = openEditor();
        Fragment list = openShapePicker(edit);
        ViewPager pager = list.getView().findViewById(R.id.view_pager);
        // The picker's pager has two pages: Free at 0 and Premium at 1. The page argument of cell
        // follows these indices.
        assertEquals("Free", pager.getAdapter().getPageTitle(0));
        assertEquals("Premium", pager.getAdapter().getPageTitle(1));

        // keyword search in the bottom sheet finds the one hexagon
        list.getView().findViewById(R.id.action_search).performClick();
        ((EditText) list.getView().findViewById(R.id.search_edittext)).setText("hexagon");
        // The search runs after the text changes, so the test waits before counting what the
        // filtered grid holds.
        TestSupport.idle(400);
        assertEquals(1, ((RecyclerView) list.getView().findViewById(R.id.image_grid)).getAdapter().getItemCount());

        // a premium shape, nothing bought: the prompt, whose OK opens the shop
        cell(pager, 1, 1).performClick();
        TestSupport.idle(100);
        // getLatestDialog returns the dialog shown last. The cast assumes the premium prompt is a
        // support AlertDialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.premium_dialog_msg),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IapDialog);
        // The board is still empty, so tapping a premium shape without a purchase adds no layer.
        assertEquals(0, plane(edit).getLogoViewCount());

        // a free shape lands on the board with its layer row and a CREATE action
        cell(pager, 0, 0).performClick();
        TestSupport.idle(400);
        assertEquals(1, plane(edit).getLogoViewCount());
        assertTrue(plane(edit).getLogoViewAt(0) instanceof LogoShape);
        assertEquals(1, layers(edit).getLayerList().size());
        // peek reads the newest action without taking it off the undo stack.
        assertEquals(Action.CREATE, LogoUtils.actionListUndo.peek().action);
        // After a shape is picked, the fragment tagged ImageList is no longer in the support
        // fragment manager.
        assertEquals(null, edit.getSupportFragmentManager().findFragmentByTag("ImageList"));
    }

    @Test public void addTextEditItByDoubleTapAndChangeItsFont() {
        EditActivity edit = openEditor();
        edit.findViewById(R.id.fab_add_text).performClick();
        TestSupport.idle(400);
        LogoTextView text = (LogoTextView) plane(edit).getLogoViewAt(0);
        assertEquals("", text.getText()); // "Double Tap to Edit" stands in for no text
        // Adding text opens the text field container at once, before any tap on the new layer.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_txt_container).getVisibility());
        ((EditText) edit.findViewById(R.id.logo_text)).setText("ACME");
        // Done copies the field into the layer and also renames its drawer row. The undo record
        // holds "" as the old value and "ACME" as the new one.
        edit.findViewById(R.id.text_done_btn).performClick();
        assertEquals("ACME", text.getText());
        assertEquals("ACME", layers(edit).getLayerList().get(0).getName());
        assertRecorded(Action.TEXT_CHANGE, "", "ACME");

        // a double tap on the text opens its field again
        assertEquals(View.GONE, edit.findViewById(R.id.edit_txt_container).getVisibility());
        // The double tap is two down/up pairs, 100 ms apart, each up coming 30 ms after its down.
        // Both go to the board at the text's centre, so the point must be in the board's
        // coordinates.
        float[] at = centre(text);
        long t = SystemClock.uptimeMillis();
        for (long down : new long[] {t, t + 100}) {
            touch(plane(edit), down, MotionEvent.ACTION_DOWN, at);
            touch(plane(edit), down + 30, MotionEvent.ACTION_UP, at);
        }
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_txt_container).getVisibility());
        assertEquals("ACME", ((EditText) edit.findViewById(R.id.logo_text)).getText().toString());

        // the font list holds the fonts of files.zip; a tap sets the font
        edit.findViewById(R.id.btn_font).performClick();
        // The font list gets a longer wait than the other steps before it is read.
        TestSupport.idle(1000);
        RecyclerView fonts = edit.findViewById(R.id.font_listView);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        // RecyclerView creates view holders only during layout, so the list is laid out before
        // rows are looked up.
        layout(fonts);
        // georgia stays -1 when no font path ends with Georgia.ttf. When several match, the loop
        // keeps the last one.
        int georgia = -1;
        for (int i = 0; i < fonts.getAdapter().getItemCount(); i++) {
            if (((FontAdapter) fonts.getAdapter()).getItem(i).path.endsWith("Georgia.ttf")) {
                georgia = i;
            }
        }
        // Scrolling and laying out again binds the row at that position;
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        fonts.scrollToPosition(georgia);
        layout(fonts);
        fonts.findViewHolderForAdapterPosition(georgia).itemView.performClick();
        // The failure message is the font path itself, so a wrong font shows up by name.
        assertTrue(text.getFont(), text.getFont().endsWith("Georgia.ttf"));
        assertEquals(Action.FONT_STYLE, LogoUtils.actionListUndo.peek().action);
    }

    @Test public void toolsChangeTheSelectedLayerAndTheBoardMovesAndPinchesIt() {
        EditActivity edit = openEditor();
        LogoTextView text = addText(edit, "ACME");
        int rows = R.id.text_tool_listview;

        float zoom = text.getZoom();
        // RESIZE opens a slider, and the drag runs from 20% to 80% of its width.
        tool(edit, rows, Tools.RESIZE);
        slide(edit, 0.2f, 0.8f);
        assertTrue(text.getZoom() > zoom);
        // assertRecorded compares String.valueOf of each value, so the record must print the zoom
        // as these int values.
        assertRecorded(Action.ZOOM, (int) zoom, (int) text.getZoom());
        // Each slider tool is followed by back, as a user leaves the slider before picking the
        // next tool.
        edit.onBackPressed();

        tool(edit, rows, Tools.ROTATE);
        slide(edit, 0.1f, 0.5f);
        assertTrue(text.getRotationAngle() > 0);
        edit.onBackPressed();
        tool(edit, rows, Tools.OPACITY);
        slide(edit, 0.9f, 0.3f);
        assertTrue(text.getOpacity() < 255);
        edit.onBackPressed();
        tool(edit, rows, Tools.LETTER_SPACE);
        slide(edit, 0.1f, 0.6f);
        assertTrue(text.getHSpace() > 0);
        edit.onBackPressed();

        int arc = text.getArcAngle();
        tool(edit, rows, Tools.ARC);
        slide(edit, 0.5f, 0.8f);
        assertTrue(text.getArcAngle() != arc);
        assertRecorded(Action.ARC_ANGLE, arc, text.getArcAngle());
        edit.onBackPressed();
        int wave = text.getWave();
        tool(edit, rows, Tools.FLAG);
        slide(edit, 0.5f, 0.9f);
        assertTrue(text.getWave() != wave);
        assertRecorded(Action.WAVE, wave, text.getWave());
        edit.onBackPressed();

        // The two flip tools act at once and open no slider, so no back press follows them.
        tool(edit, rows, Tools.FLIP_HORIZONTAL);
        assertTrue(text.getFlipHorizontal());
        tool(edit, rows, Tools.FLIP_VERTICAL);
        assertTrue(text.getFlipVertical());
        // Mirror adds a second text layer. The copy, at index 1, is expected to be unflipped
        // vertically even though its source is flipped.
        tool(edit, rows, Tools.MIRROR);
        TestSupport.idle(300);
        assertEquals(2, plane(edit).getLogoViewCount());
        assertFalse(((LogoTextView) plane(edit).getLogoViewAt(1)).getFlipVertical());

        // a colour shape has the hue tool
        LogoShape heart = addShape(edit, 3);
        assertTrue(heart.getShape().isColor);
        tool(edit, R.id.shape_tool_listview, Tools.HUE);
        slide(edit, 0.5f, 0.8f);
        assertTrue(heart.getHUE() != 0);
        assertEquals(Action.HUE, LogoUtils.actionListUndo.peek().action);
        edit.onBackPressed();

        // a drag on the board moves the layer under the finger, two fingers resize it
        float[] at = centre(heart);
        FrameLayout.LayoutParams before =
                (FrameLayout.LayoutParams) heart.getLayoutParams();
        // Two moves of 20 and 40 px to the right must leave leftMargin 40 px larger, so the layer
        // follows the finger's total offset. For example, a margin of 100 ends at 140.
        int left = before.leftMargin;
        long t = SystemClock.uptimeMillis();
        touch(plane(edit), t, MotionEvent.ACTION_DOWN, at);
        touch(plane(edit), t + 50, MotionEvent.ACTION_MOVE, at[0] + 20, at[1]);
        touch(plane(edit), t + 100, MotionEvent.ACTION_MOVE, at[0] + 40, at[1]);
        touch(plane(edit), t + 150, MotionEvent.ACTION_UP, at[0] + 40, at[1]);
        assertEquals(left + 40, ((FrameLayout.LayoutParams) heart.getLayoutParams()).leftMargin);
        assertEquals(Action.MOVE, LogoUtils.actionListUndo.peek().action);

        zoom = heart.getZoom();
        at = centre(heart);
        t = SystemClock.uptimeMillis();
        // The pinch starts with the fingers 20 px apart around the centre and spreads them to 60
        // px apart, three times the distance, so the zoom must grow.
        touch(plane(edit), t, MotionEvent.ACTION_DOWN, at[0] - 10, at[1]);
        // OR-ing 1 shifted by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going
        // down. Passing four floats gives touch two pointers.
        touch(plane(edit), t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                at[0] - 10, at[1], at[0] + 10, at[1]);
        touch(plane(edit), t + 50, MotionEvent.ACTION_MOVE, at[0] - 30, at[1], at[0] + 30, at[1]);
        touch(plane(edit), t + 90, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                at[0] - 30, at[1], at[0] + 30, at[1]);
        // After the second pointer lifts, the final UP carries only the first pointer's
        // coordinates.
        touch(plane(edit), t + 100, MotionEvent.ACTION_UP, at[0] - 30, at[1]);
        assertTrue(heart.getZoom() > zoom);
    }

    @Test public void swatchRecoloursAndFirstSwatchOpensThePickerWhoseColourComesBack() {
        EditActivity edit = openEditor();
        LogoShape circle = addShape(edit, 0);
        LineColorPicker swatches = edit.findViewById(R.id.color_picker);
        tapSwatch(edit, 2);
        // The expected colour is read from the swatch array at the index that was tapped.
        int swatch = swatches.getColors()[2];
        assertEquals(swatch, circle.getTextColor());
        // Recolouring a shape is recorded as TEXT_COLOR, the same action text uses.
        assertEquals(Action.TEXT_COLOR, LogoUtils.actionListUndo.peek().action);

        // the first swatch opens the picker: ring and diamond fill the hex field, which can be typed
        tapSwatch(edit, 0);
        // peekNextStartedActivityForResult leaves the started intent in place. The same intent
        // then builds the picker and is matched again in receiveResult.
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(ColorPickerActivity.class.getName(), intent.getComponent().getClassName());
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        layout(picker.findViewById(R.id.color_picker_ring));
        ColorPickersTest.touchRingAtBlue(picker.getWindow().getDecorView());
        EditText hex = picker.findViewById(R.id.hex_text);
        // The hex field shows six digits without alpha.
        assertEquals("0000FF", hex.getText().toString());
        hex.setText("336699");
        picker.findViewById(R.id.done_color).performClick();
        // receiveResult hands the picker's result code and intent back to the editor as if the
        // picker had returned. The typed 336699 arrives as 0xFF336699, with full alpha.
        shadowOf(edit).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(0xFF336699, circle.getTextColor());

        // undo and redo swap the colours on the same shape file
        edit.findViewById(R.id.undo_btn).performClick();
        assertEquals(swatch, circle.getTextColor());
        edit.findViewById(R.id.redo_btn).performClick();
        assertEquals(0xFF336699, circle.getShape().color);
        assertEquals("Shapes_Circle_1_free.png", circle.getShape().name);

        // the picker's transparent choice, as the background picker, reaches the board
        intent = new Intent(edit, ColorPickerActivity.class)
                .putExtra("type", ColorPickerDialog.Type.BACKGROUND.getName());
        picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        picker.findViewById(R.id.transparent_color).performClick();
        picker.findViewById(R.id.done_color).performClick();
        // With no recorded start to match, onActivityResult is called directly with request code
        // 1001.
        edit.onActivityResult(1001, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(plane(edit).isTransparent());
    }

    @Test public void layersDrawerSelectsReordersLocksDuplicatesSelectsAllAndDeletes() {
        EditActivity edit = openEditor();
        LogoTextView text = addText(edit, "ONE");
        LogoShape circle = addShape(edit, 0);
        // A newly added shape is selected.
        assertTrue(circle.isSelected());
        edit.findViewById(R.id.edit_layer_btn).performClick();
        // The drawer lists the top layer first, so the circle, added last, is row 0.
        assertEquals("[Circle, ONE]", names(edit));

        // a row's name selects its layer; a drop reorders rows and board together
        row(edit, 1).findViewById(R.id.layer_txt_name).performClick();
        assertTrue(text.isSelected());
        assertFalse(circle.isSelected());
        // drop(1, 0) moves row 1 to the top, so the rows become [ONE, Circle]. On the board, which
        // counts from the bottom, the circle then sits at 0 and the text at 1.
        layers(edit).drop(1, 0);
        assertEquals("[ONE, Circle]", names(edit));
        assertSame(circle, plane(edit).getLogoViewAt(0));
        assertSame(text, plane(edit).getLogoViewAt(1));
        assertEquals(Action.LAYER_POSITION, LogoUtils.actionListUndo.peek().action);

        // lock the circle, duplicate the text
        row(edit, 1).findViewById(R.id.layer_img_edit).performClick();
        assertTrue(circle.isLocked());
        row(edit, 0).findViewById(R.id.layer_duplicate).performClick();
        TestSupport.idle(300);
        // The duplicate is added on top at index 2 and keeps the text ONE.
        assertEquals(3, plane(edit).getLogoViewCount());
        assertEquals("ONE", plane(edit).getLogoViewAt(2).getText());

        // select all asks whether locked layers move too
        edit.findViewById(R.id.select_all_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.move_locked_layers),
                ((TextView) ask.findViewById(R.id.alert_title)).getText().toString());
        // OK lets locked layers move too, so the locked circle is selected along with the rest.
        ask.findViewById(R.id.alert_btn_ok).performClick();
        assertTrue(circle.isSelected());
        assertTrue(text.isSelected());

        // manage mode: check all, delete, confirm
        edit.findViewById(R.id.edit_layer_btn).performClick();
        edit.findViewById(R.id.nav_manage_layer_btn).performClick();
        edit.findViewById(R.id.nav_manage_layer_check_all).performClick();
        edit.findViewById(R.id.nav_manage_layer_delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The count of 3 includes the locked circle and the duplicate.
        assertEquals("Delete 3 layers?", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
        confirm.findViewById(R.id.alert_btn_ok).performClick();
        assertEquals(0, plane(edit).getLogoViewCount());
        assertEquals(0, layers(edit).getLayerList().size());
        assertEquals(Action.DELETE, LogoUtils.actionListUndo.peek().action);
    }

    @Test public void undoAndRedoStepThroughTextArcRecolourZOrderAndDelete() {
        EditActivity edit = openEditor();
        LogoTextView one = addText(edit, "ONE");
        int straight = one.getArcAngle();
        tool(edit, R.id.text_tool_listview, Tools.ARC);
        slide(edit, 0.5f, 0.27f); // to the left, where the bar's value is negative
        int arc = one.getArcAngle();
        assertRecorded(Action.ARC_ANGLE, straight, arc);
        edit.onBackPressed();
        LogoShape circle = addShape(edit, 0);
        int shapeColour = circle.getTextColor();
        tapSwatch(edit, 2);
        int recoloured = circle.getTextColor();
        // Before the drop, the board is [text, circle] and the rows are [Circle, ONE]. After
        // drop(1, 0), the board is [circle, text], so row 1 is the circle that gets checked and
        // deleted.
        layers(edit).drop(1, 0);
        edit.findViewById(R.id.edit_layer_btn).performClick();
        edit.findViewById(R.id.nav_manage_layer_btn).performClick();
        row(edit, 1).findViewById(R.id.check_box).performClick();
        edit.findViewById(R.id.nav_manage_layer_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        // done keeps the final board, to compare after every step has been redone.
        String done = board(edit);
        assertEquals("[text ONE]", done);

        View undo = edit.findViewById(R.id.undo_btn);
        undo.performClick(); // the delete
        assertEquals("[shape " + Integer.toHexString(recoloured) + ", text ONE]", board(edit));
        undo.performClick(); // the z-order
        assertEquals("[text ONE, shape " + Integer.toHexString(recoloured) + "]", board(edit));
        undo.performClick(); // the recolour
        assertEquals("[text ONE, shape " + Integer.toHexString(shapeColour) + "]", board(edit));
        // One undo removes the shape. The next straightens the arc, which is checked on the text
        // layer.
        undo.performClick(); // the shape
        undo.performClick(); // the arc
        assertEquals(straight, ((LogoTextView) plane(edit).getLogoViewAt(0)).getArcAngle());
        undo.performClick(); // the text
        assertEquals("[text ]", board(edit));
        undo.performClick(); // the new text layer
        assertEquals("[]", board(edit));
        // Once all seven recorded actions are undone, the undo button is disabled.
        assertFalse(undo.isEnabled());

        View redo = edit.findViewById(R.id.redo_btn);
        // Redo is clicked until it disables, which replays every undone action in order. The wait
        // lets re-created layers settle.
        while (redo.isEnabled()) {
            redo.performClick();
        }
        TestSupport.idle(300);
        assertEquals(done, board(edit));
        assertEquals(arc, ((LogoTextView) plane(edit).getLogoViewAt(0)).getArcAngle());
        // After the redone delete, one drawer row remains.
        assertEquals(1, layers(edit).getLayerList().size());
    }

    // ---- rules ----

    @Test public void undoAfterReloadRestoresTheShapeColourItWasSavedWith() {
        EditActivity edit = openEditor();
        LogoShape circle = addShape(edit, 0);
        tapSwatch(edit, 2);
        int saved = circle.getTextColor();
        // saveNew and openFromGallery store the logo and reopen it in a new editor.
        LogoJobsTest.saveNew(edit, "Circle");

        EditActivity reopened = LogoJobsTest.openFromGallery();
        LogoShape again = (LogoShape) plane(reopened).getLogoViewAt(0);
        assertEquals(saved, again.getShape().color);
        // The reloaded layer is selected explicitly, so the swatch tap recolours it.
        plane(reopened).setSelectedView(again);
        tapSwatch(reopened, 4);
        // The first undo takes back only the swatch 4 recolour and restores the colour the logo
        // was saved with.
        reopened.findViewById(R.id.undo_btn).performClick();
        assertEquals(saved, again.getTextColor());
        reopened.findViewById(R.id.undo_btn).performClick(); // the recolour made before saving
        // Reaching 0xFF1E88E5 shows that the undo history from before the save is still usable
        // after the reload.
        assertEquals(0xFF1E88E5, again.getTextColor());
    }

    @Test public void openingTheShapePickerLeavesNoDatabaseCursorOpen() {
        EditActivity edit = openEditor();
        // The loop polls up to 100 times, 100 ms apart, until the first run's repaint sets its
        // preference flag. The CloseGuard errors are reset only after that.
        for (int i = 0; i < 100 && !com.soltador.common.util.SharedPreference.getBoolean(
                TestSupport.app(), "REPAINT_FINISHED_FROM_V_24", false); i++) {
            TestSupport.idle(100); // the first run's repaint reads the database on its own thread
        }
        ShadowCloseGuard.reset();
        openShapePicker(edit);
        // Only errors whose message mentions Cursor fail the test, and the message becomes the
        // failure text. Errors of other kinds pass.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String message = String.valueOf(open.getMessage());
            assertFalse(message, message.contains("Cursor"));
        }
    }

    @Test public void undoOfADeleteAndRedoOfACreateLeaveTheLogoChanged() {
        EditActivity edit = openEditor();
        addText(edit, "ONE");
        View undo = edit.findViewById(R.id.undo_btn);
        undo.performClick(); // the text
        undo.performClick(); // the new text layer
        // Two undos removed the text and then the layer. A single redo brings back the empty text
        // layer, and that alone must count as a change.
        edit.findViewById(R.id.redo_btn).performClick();
        assertEquals("[text ]", board(edit));
        assertTrue(EditActivity.isDataChanged);

        edit.findViewById(R.id.edit_layer_btn).performClick();
        edit.findViewById(R.id.nav_manage_layer_btn).performClick();
        // Row 0 is the only layer, and it is checked for deletion.
        row(edit, 0).findViewById(R.id.check_box).performClick();
        edit.findViewById(R.id.nav_manage_layer_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        undo.performClick(); // the delete
        assertEquals("[text ]", board(edit));
        assertTrue(EditActivity.isDataChanged);
        edit.onBackPressed(); // the drawer
        edit.onBackPressed(); // leaving asks about the unsaved change
        TestSupport.idle(100);
        // The tag is matched exactly as spelled: "ConformationDialog".
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag("ConformationDialog"));
    }

    @Test public void aTextEditEndedThroughTheStringCallbackUndoesToTheTextBefore() {
        EditActivity edit = openEditor();
        LogoTextView text = addText(edit, "ONE");
        plane(edit).setSelectedView(text);
        // Here the text changes through the board and the string callback instead of the done
        // button. The recorded old value must still be the text from before, "ONE".
        plane(edit).setText("TWO");
        edit.onActionFinished("TWO");
        assertRecorded(Action.TEXT_CHANGE, "ONE", "TWO");
        edit.findViewById(R.id.undo_btn).performClick();
        assertEquals("ONE", text.getText());
        assertEquals("ONE", layers(edit).getLayerList().get(0).getName());
    }

    @Test public void lockedLayersNeitherMoveNorSelectAndStayOutOfSelectAllOnNo() {
        EditActivity edit = openEditor();
        LogoShape circle = addShape(edit, 0);
        edit.findViewById(R.id.edit_layer_btn).performClick();
        // Locking the selected circle also deselects it.
        row(edit, 0).findViewById(R.id.layer_img_edit).performClick();
        assertTrue(circle.isLocked());
        assertFalse(circle.isSelected());

        row(edit, 0).findViewById(R.id.layer_txt_name).performClick();
        // Selecting a locked layer from its row is refused with a toast.
        assertEquals("Layer Locked!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(circle.isSelected());
        float[] at = centre(circle);
        int left = ((FrameLayout.LayoutParams) circle.getLayoutParams()).leftMargin;
        long t = SystemClock.uptimeMillis();
        // Dragging a locked layer leaves its margin where it was and does not select it.
        touch(plane(edit), t, MotionEvent.ACTION_DOWN, at);
        touch(plane(edit), t + 50, MotionEvent.ACTION_MOVE, at[0] + 40, at[1]);
        touch(plane(edit), t + 100, MotionEvent.ACTION_UP, at[0] + 40, at[1]);
        assertEquals(left, ((FrameLayout.LayoutParams) circle.getLayoutParams()).leftMargin);
        assertFalse(circle.isSelected());

        LogoTextView text = addText(edit, "FREE");
        edit.findViewById(R.id.select_all_btn).performClick();
        // Cancel keeps locked layers out of select all, so only the free text is selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_cancel).performClick();
        assertTrue(text.isSelected());
        assertFalse(circle.isSelected());
    }

    @Test public void aLayerRowReboundToAnotherLayerKeepsTheLockOfItsFormerLayer() {
        EditActivity edit = openEditor();
        addText(edit, "ONE");
        LogoTextView two = addText(edit, "TWO");
        edit.findViewById(R.id.edit_layer_btn).performClick();
        // Row 0 is TWO, the layer added last, and its lock is switched on.
        row(edit, 0).findViewById(R.id.layer_img_edit).performClick();
        assertTrue(two.isLocked());

        // TWO's row bound to ONE, as the list recycles rows when it scrolls (inside the drag wrapper)
        layers(edit).mLayerAdapter.getView(1, ((android.view.ViewGroup) row(edit, 0)).getChildAt(0),
                edit.findViewById(R.id.layer_listview));
        // Rebinding the row view to position 1 must not move the lock. TWO's record, still at
        // index 0, stays locked, and so does TWO itself.
        assertTrue(layers(edit).getLayerList().get(0).isLocked);
        assertTrue(two.isLocked());
    }

    @Test public void premiumShapesCarryALockThatOpensTheShopUntilShapesAreUnlocked() {
        EditActivity edit = openEditor();
        ViewPager pager = openShapePicker(edit).getView().findViewById(R.id.view_pager);
        View premium = cell(pager, 1, 0);
        // The lock icon shows on premium cells and is hidden on free ones.
        assertEquals(View.VISIBLE, premium.findViewById(R.id.image_grid_lock).getVisibility());
        assertEquals(View.GONE, cell(pager, 0, 0).findViewById(R.id.image_grid_lock).getVisibility());
        // Tapping the lock itself opens the shop dialog.
        cell(pager, 1, 0).findViewById(R.id.image_grid_lock).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IapDialog);
        ShadowDialog.getLatestDialog().dismiss();

        AppConstants.isShapesUnlocked = true; // as after buying the shapes
        try {
            // shop holds the latest dialog so the test can check later that no new dialog appears.
            Dialog shop = ShadowDialog.getLatestDialog();
            pager = openShapePicker(edit).getView().findViewById(R.id.view_pager);
            premium = cell(pager, 1, 0);
            assertEquals(View.GONE, premium.findViewById(R.id.image_grid_lock).getVisibility());
            premium.performClick();
            TestSupport.idle(400);
            assertSame(shop, ShadowDialog.getLatestDialog());
            // The first premium shape is added as Shapes_Star_5.png. The finally block sets the
            // static flag back so later tests see shapes locked again.
            assertEquals("Shapes_Star_5.png", ((LogoShape) plane(edit).getLogoViewAt(0)).getShape().name);
        } finally {
            AppConstants.isShapesUnlocked = false;
        }
    }

    @Test public void anEmptyTextCannotBeDoneAndKeepsThePlaceholder() {
        EditActivity edit = openEditor();
        edit.findViewById(R.id.fab_add_text).performClick();
        TestSupport.idle(400);
        EditText field = edit.findViewById(R.id.logo_text);
        View done = edit.findViewById(R.id.text_done_btn);
        // Done is disabled while the field is empty, and it follows each edit.
        assertFalse(done.isEnabled());
        field.setText("A");
        assertTrue(done.isEnabled());
        field.setText("");
        assertFalse(done.isEnabled());
        // The keyboard's done action on an empty field leaves the layer's text empty.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        LogoTextView text = (LogoTextView) plane(edit).getLogoViewAt(0);
        assertEquals("", text.getText());
        assertEquals("", text.getJSONData().optString("text")); // the placeholder is never saved
    }

    @Test public void aTextBentAndThenStraightenedTakesBackItsStraightSize() {
        EditActivity edit = openEditor();
        LogoTextView text = addText(edit, "ACME");
        layout(text);
        int height = text.getHeight();
        tool(edit, R.id.text_tool_listview, Tools.ARC);
        slide(edit, 0.5f, 0.8f);
        layout(text);
        // Bending the text changes its laid-out height.
        assertTrue(text.getHeight() != height);
        slide(edit, 0.8f, 0.5f); // back to the middle of the bar: straight
        // The bar's middle gives an arc angle of 360, which this test treats as straight. At that
        // angle the height must match the one measured before the bend.
        assertEquals(360, text.getArcAngle());
        layout(text);
        assertEquals(height, text.getHeight());
    }

    @Test public void aProgressBeyondTheCustomBarsRangePutsItsThumbAtTheEnd() {
        // The bar sits in a throwaway activity. It is measured at exactly 400 px wide with a free
        // height and laid out, so taps can land by x.
        CustomSeekBar bar = new CustomSeekBar(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        final java.util.List<Double> started = new java.util.ArrayList<>();
        bar.setOnSeekBarChangeListener(new CustomSeekBar.OnSeekBarChangeListener() {
            @Override public void onSeekBarValueChange(CustomSeekBar seekBar, double value) {
            }

            @Override public void onSeekBarStartTracking(CustomSeekBar seekBar, double value) {
                started.add(value);
            }

            @Override public void onSeekBarStopTracking(CustomSeekBar seekBar, double value) {
            }
        });
        // the default range is -100 to 100; each tap lands on the end where the thumb now is
        bar.setProgress(150);
        // The tap at x 399 reports a start value of 100, the clamped end. The tap at x 1 after
        // -150 reports -100.
        ColorPickersTest.tap(bar, 399, bar.getHeight() / 2f);
        bar.setProgress(-150);
        ColorPickersTest.tap(bar, 1, bar.getHeight() / 2f);
        assertEquals("[100.0, -100.0]", started.toString());
    }

    // ---- steps a user takes ----

    static EditActivity openEditor() {
        // IS_FIREBASE is false in the start intent. setup runs the activity through create, start
        // and resume.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("IS_FIREBASE", false)).setup().get();
        // The action stacks are cleared after the editor is built, so the undo stack holds only
        // the test's own steps.
        LogoUtils.clearAllActions();
        return edit;
    }

    static Fragment openShapePicker(EditActivity edit) {
        edit.findViewById(R.id.fab_add_shape).performClick();
        TestSupport.idle(200);
        Fragment list = edit.getSupportFragmentManager().findFragmentByTag("ImageList");
        // A missing picker fails here instead of with a null view later.
        assertNotNull(list);
        // The picker's view is laid out so its grids have child cells.
        layout(list.getView());
        return list;
    }

    /** The cell at the index on the page that the pager turns to. */
    static View cell(ViewPager pager, int page, int index) {
        // The page turns without animation, so one layout places it.
        pager.setCurrentItem(page, false);
        layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) pager.getChildAt(i);
            // The visible page is the grid whose left edge equals the pager's scroll offset.
            if (grid.getLeft() == pager.getScrollX()) {
                // getChildAt counts laid-out cells, so the index must be among those shown.
                return grid.getChildAt(index);
            }
        }
        throw new AssertionError("no current page");
    }

    static LogoPlane plane(EditActivity edit) {
        return edit.findViewById(R.id.edit_board);
    }

    static NavigationFragment layers(EditActivity edit) {
        // The drawer is a platform fragment, so it is found through getFragmentManager and not the
        // support manager the picker uses.
        return (NavigationFragment) edit.getFragmentManager().findFragmentById(R.id.navigation_fragment);
    }

    static void layout(View view) {
        LogoJobsTest.layout(view);
    }

    /** The board's layers from the bottom: "text" and its text, or "shape" and its colour. */
    static String board(EditActivity edit) {
        java.util.List<String> layers = new java.util.ArrayList<>();
        for (int i = 0; i < plane(edit).getLogoViewCount(); i++) {
            ILogoView view = plane(edit).getLogoViewAt(i);
            // toHexString prints no leading zeros, so 0xFF336699 appears as ff336699.
            layers.add(view instanceof LogoTextView ? "text " + view.getText()
                    : "shape " + Integer.toHexString(view.getTextColor()));
        }
        return layers.toString();
    }

    static void tapSwatch(EditActivity edit, int index) {
        LineColorPicker swatches = edit.findViewById(R.id.color_picker);
        layout(swatches);
        // Taps the centre of the swatch's slot. With a width of 500 and 5 colours, index 2 gives
        // 2.5 * 500 / 5 = 250.
        ColorPickersTest.tap(swatches, (index + 0.5f) * swatches.getWidth() / swatches.getColors().length,
                swatches.getHeight() / 2f);
    }

    static String names(EditActivity edit) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (LayerVO vo : layers(edit).getLayerList()) {
            // The names come in drawer order, top layer first.
            names.add(vo.getName());
        }
        return names.toString();
    }

    /** The drawer's row at the position, laid out. */
    static View row(EditActivity edit, int position) {
        ListView list = edit.findViewById(R.id.layer_listview);
        layout(list);
        // Row positions are turned into child indices. With position 1, first visible 0 and one
        // header, the row is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
    }

    static LogoTextView addText(EditActivity edit, String text) {
        edit.findViewById(R.id.fab_add_text).performClick();
        TestSupport.idle(400);
        ((EditText) edit.findViewById(R.id.logo_text)).setText(text);
        edit.findViewById(R.id.text_done_btn).performClick();
        TestSupport.idle(100);
        // The new text is on top, so it is the last layer on the board.
        return (LogoTextView) plane(edit).getLogoViewAt(plane(edit).getLogoViewCount() - 1);
    }

    /** Adds the free shape at the index of the picker's Free page. */
    static LogoShape addShape(EditActivity edit, int index) {
        ViewPager pager = openShapePicker(edit).getView().findViewById(R.id.view_pager);
        cell(pager, 0, index).performClick();
        TestSupport.idle(400);
        // The new shape is the board's last layer.
        return (LogoShape) plane(edit).getLogoViewAt(plane(edit).getLogoViewCount() - 1);
    }

    /** Taps the tool in the tool row (shape or text), opening its slider or acting at once. */
    static void tool(EditActivity edit, int row, Tools tool) {
        RecyclerView list = edit.findViewById(row);
        layout(list);
        // The search starts past the end and walks back to the last position holding the tool. The
        // loop has no lower bound, so the tool has to be in the row.
        int position = ((ToolsAdapter) list.getAdapter()).getItemCount();
        while (((ToolsAdapter) list.getAdapter()).getItem(--position) != tool) {
        }
        // Scrolling and laying out before the click make sure a view holder exists at that
        // position.
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idle(50);
        // Laying out again after the click places the slider or any changes the tool made.
        layout(list);
    }

    /** Drags whichever slider the tool opened from one fraction of its width to another. */
    static void slide(EditActivity edit, float from, float to) {
        View common = edit.findViewById(R.id.seekbar);
        // The common seekbar is used when it is visible; otherwise the custom bar is dragged.
        LogoJobsTest.drag(common.getVisibility() == View.VISIBLE ? common
                : edit.findViewById(R.id.seekbar_custom), from, to);
    }

    static void assertRecorded(Action action, Object oldValue, Object newValue) {
        ActionVO vo = LogoUtils.actionListUndo.peek();
        assertEquals(action, vo.action);
        // Comparing String.valueOf of both sides lets an int match an Integer or a Long with the
        // same digits. A null prints as "null".
        assertEquals(String.valueOf(oldValue), String.valueOf(vo.oldValue));
        assertEquals(String.valueOf(newValue), String.valueOf(vo.newValue));
    }

    static void touch(View view, long time, int action, float... xy) {
        // Every two floats make one pointer, with ids 0, 1 and so on, so two floats give one
        // finger and four give two.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are the same. Meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, pointers, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The middle of the layer in board coordinates. */
    static float[] centre(ILogoView logoView) {
        View view = (View) logoView;
        layout(view);
        // Adds half the size to the view's left and top. For example, left 100 and width 60 give
        // an x of 130.
        return new float[] {view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f};
    }
}
