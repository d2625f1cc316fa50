/*
 * Lists saved or downloaded logos in a grid, rescanning the chosen folder each time the fragment
 * resumes and reporting the item count to a FragmentsListener. The fragment type, passed in by
 * newInstance as an argument, picks the folder and travels with a clicked logo. A click hands the
 * logo to AppManager and opens it in LogoViewActivity or, when not on a smartphone, in a
 * LogoViewDialog whose delete callback reloads the list.
 */
package com.soltador.logomaker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.LogoViewActivity;
import com.soltador.logomaker.adapters.GalleryGridAdapter;
import com.soltador.logomaker.adapters.SpacesItemDecoration;
import com.soltador.logomaker.dialogs.LogoViewDialog;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.util.GALog;
import com.soltador.logomaker.vo.LogoVO;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Optional; while it is null, onResume skips the count report.
     */
    private FragmentsListener mListener;
    private GalleryGridAdapter adapter;
    private FragmentType type;


    public GalleryFragment() {
    }

    public void setListener(FragmentsListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The type survives fragment recreation only as its int code under "TYPE", which onCreate
     * turns back into a FragmentType.
     */
    public static GalleryFragment newInstance(FragmentType type) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", type.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments type stays null, and getDataList then reads the download folder,
        // because null is not GALLERY.
        if (getArguments() != null) {
            type = FragmentType.gerFromCode(getArguments().getInt("TYPE"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The grid is built in code instead of inflated; its span comes from AppManager.getSpan().
        RecyclerView view = new RecyclerView(getActivity());
        view.setPadding(4, 4, 4, 4);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), AppManager.getSpan());
        manager.setOrientation(GridLayoutManager.VERTICAL);
        view.setLayoutManager(manager);
        view.addItemDecoration(new SpacesItemDecoration(0));
        // The adapter starts from a first scan. onResume rescans, so files added or deleted while
        // the fragment was away show up.
        adapter = new GalleryGridAdapter(getActivity(), getDataList());
        adapter.setOnItemClickListener(this);
        view.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.update(getDataList());
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            // The count reported is the adapter's count after the rescan, tagged with this
            // fragment's type.
            mListener.onItemCountChanged(type, adapter.getItemCount());
        }
    }

    /**
     * Builds one LogoVO for each .json file in the folder, leaving out undo/redo files. Only files
     * that have a matching .png or .jpg image are listed, and auto_save is dropped unless
     * AppManager.AUTO_SAVE is set.
     */
    private ArrayList<LogoVO> getDataList() {
        ArrayList<LogoVO> data = new ArrayList<>();
        File folder;
        if (type == FragmentType.GALLERY) {
            folder = AppManager.getSavedFileLocation(getActivity());
        } else {
            folder = AppManager.getDownloadLocation(getActivity());
        }
        ArrayList<File> dataFiles = new ArrayList<>(Arrays.asList(folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.endsWith(".json") && !name.contains("_undoredo.json"));
            }
        })));
        // The auto-saved logo, when present, is placed first in the list
        LogoVO autoSaveVo = null;
        for (File dataFile : dataFiles) {
            LogoVO vo = new LogoVO();
            String fName = dataFile.getName();
            // Removes the five-character ".json" suffix. For example, "mylogo.json" becomes
            // "mylogo", which then serves as the base for the image and undo/redo file names.
            vo.fileName = fName.substring(0, fName.length() - 5);
            final String fileName = vo.fileName;
            boolean isAutoSave = vo.fileName.equals("auto_save");
            if (isAutoSave && !AppManager.AUTO_SAVE) {
                continue;
            }
            vo.dataPath = dataFile.getPath();
            final String imageName = vo.fileName;
            // If both a .png and a .jpg exist, the first one returned is used, and listFiles does
            // not define an order.
            File[] imageFiles = folder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return (name.equals(imageName + ".png") || name.equals(imageName + ".jpg"));
                }
            });
            if (imageFiles != null && imageFiles.length > 0 && imageFiles[0] != null) {
                vo.iconPath = imageFiles[0].getPath();
                try {
                    // title, layers and isBgImageSet fall back to defaults when missing, but
                    // getBoolean throws on a missing or non-boolean isTransperant key. The
                    // exception is logged, and the entry is still listed with the fields read
                    // before it.
                    JSONObject obj = new JSONObject(vo.getData());
                    vo.title = obj.optString("title");
                    vo.layers = obj.optInt("layers");
                    vo.isBgImageSet = obj.optBoolean("isBgImageSet", false);
                    vo.isTransparent = obj.getBoolean("isTransperant");
                } catch (JSONException e) {
                    Logger.print(e);
                }
                if (isAutoSave) {
                    autoSaveVo = vo;
                } else {
                    data.add(vo);
                }
            }
            // A file named "<name>_undoredo.json" next to the logo, if one exists, is recorded in
            // undoRedoPath.
            File[] undoRedoFiles = folder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return (name.equals(fileName + "_undoredo.json"));
                }
            });
            if (undoRedoFiles != null && undoRedoFiles.length > 0 && undoRedoFiles[0] != null) {
                vo.undoRedoPath = undoRedoFiles[0].getPath();
            }
        }
        // The auto-save entry is held aside during the loop and inserted at index 0 only now, so
        // file order cannot move it.
        if (autoSaveVo != null) {
            data.add(0, autoSaveVo);
        }
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions the adapter cannot resolve are ignored.
        LogoVO vo = adapter.getItem(position);
        if (vo == null) {
            return;
        }
        // The selected logo is handed to AppManager before either viewer opens.
        AppManager.setData(vo);
        if (GALog.IS_SMART_PHONE) {
            Intent i = new Intent(getActivity(), LogoViewActivity.class);
            // IS_FIREBASE is true only for the downloaded list. Request code 2000 tags the result
            // that comes back to this fragment.
            i.putExtra("IS_FIREBASE", type == FragmentType.DOWNLOADED);
            i.putExtra("TYPE", type.getCode());
            startActivityForResult(i, 2000);
        } else {
            LogoViewDialog dialog = new LogoViewDialog();
            dialog.setLogoViewListener(new LogoViewFragment.LogoViewListener() {
                public void onCloseClicked() {

                }

                // After a delete, the fragment reruns onResume, which rescans the folder and
                // reports the count again.
                public void onDeleteClicked() {
                    onResume();
                }

                public void onEditClicked() {

                }
            });
            dialog.setData(type);
            dialog.show(getActivity().getSupportFragmentManager(), "ViewLogo");
        }
    }
}
