/*
 * Loads shared logos from a database query and keeps only the approved ones. It then fills in each
 * logo's image download URL and author profile, hands the list to a listener and caches it. The
 * work runs as a chain of asynchronous callbacks that handles one logo at a time:
 * getAvatarAndImageURL picks the logo at pos, getImageURL resolves a missing image URL from
 * storage, getAvatar attaches the user, and control returns to getAvatarAndImageURL for the next
 * logo. The list, the storage folder and the position live in fields shared by every step of one
 * run.
 */
package com.soltador.logomaker.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.FirebaseListener;

import java.util.ArrayList;
import java.util.Collections;

public class GetAllLogos {
    /**
     * Set on each execute call and used by the last step of the chain, or by a cancelled read.
     */
    FirebaseListener<LogoShare> listener;
    private FragmentType type;
    private ArrayList<LogoShare> logoShares;
    private StorageReference storageRef;
    /**
     * Index of the next logo the chain will process; it equals logoShares.size() once every logo
     * has been filled in.
     */
    private int pos;

    public GetAllLogos(FragmentType type) {
        this.type = type;
    }


    public void execute(Query databaseReference, FirebaseListener<LogoShare> listener) {
        this.listener = listener;
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<DataSnapshot> snapshots = FirebaseUtil.getArrayList(dataSnapshot.getChildren());
                logoShares = new ArrayList<>();
                for (DataSnapshot logoShareSnapshot : snapshots) {
                    try {
                        // A child that fails to convert is logged and skipped rather than ending
                        // the whole load.
                        LogoShare logoShare = logoShareSnapshot.getValue(LogoShare.class);
                        // The database key is kept on the excluded key field, since it is not part
                        // of the stored value.
                        logoShare.key = logoShareSnapshot.getKey();
                        if (logoShare.approved)
                            logoShares.add(logoShare);
                    } catch (Exception e) {
                        Logger.print(e);
                    }
                }
                // Reverses the order in which the query returned the approved logos, so keys a, b,
                // c become c, b, a.
                Collections.reverse(logoShares);
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageReference = storage.getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET");
                // Image files are looked up under the images folder of the bucket by each logo's
                // imageFile name.
                storageRef = storageReference.child("images");
                // Resetting pos before the chain starts makes the walk begin at the first logo.
                pos = 0;
                getAvatarAndImageURL();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read is reported as an error; what the caller shows and caches stays.
                listener.onError();
            }
        });
    }

    private void getAvatarAndImageURL() {
        // An empty result reaches this branch on the first call, so the listener gets an empty
        // list and that list is still cached.
        if (pos == logoShares.size()) {
            listener.onComplete(logoShares);
            CacheUtil.saveToFile(type, logoShares);
        } else {
            LogoShare logoShare = logoShares.get(pos);
            pos++;
            // Only logos with no stored image URL cost a storage lookup; the rest go straight to
            // the avatar step.
            if (TextUtils.isEmpty(logoShare.imageUrl)) {
                getImageURL(logoShare);
            } else {
                getAvatar(logoShare);
            }
        }
    }

    private void getImageURL(final LogoShare logoShare) {
        StorageReference spaceRef = storageRef.child(logoShare.imageFile);
        spaceRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // If the download URL request fails, the image URL stays as it was and the chain
                // still moves on, so one missing file cannot stall the list.
                if (task.isSuccessful()) {
                    logoShare.imageUrl = task.getResult().toString();
                }
                getAvatar(logoShare);
            }
        });
    }

    private void getAvatar(final LogoShare logoShare) {
        // Users already in the shared avatarMap are reused without a read, so several logos by one
        // author need only one lookup.
        if (FirebaseUtil.avatarMap.containsKey(logoShare.uuid)) {
            logoShare.user = FirebaseUtil.avatarMap.get(logoShare.uuid);
            getAvatarAndImageURL();
        } else {
            getAvatarURL(logoShare.uuid, new FirebaseActionListener() {
                @Override
                public void onAvatarURLLoaded(User user) {
                    logoShare.user = user;
                    getAvatarAndImageURL();
                }
            });
        }

    }

    private void getAvatarURL(final String uuid, final FireBaseListener listener) {
        if (FirebaseUtil.avatarMap.containsKey(uuid)) {
            listener.onAvatarURLLoaded(FirebaseUtil.avatarMap.get(uuid));
        } else {
            FirebaseDatabase.getInstance().getReference("users").child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    // Only a found user is cached; a missing user or a cancelled read passes null,
                    // which leaves that logo without a user and causes a fresh read the next time
                    // its uuid is seen.
                    if (user != null) {
                        user.uuid = uuid;
                        FirebaseUtil.avatarMap.put(uuid, user);
                        listener.onAvatarURLLoaded(user);
                    } else
                        listener.onAvatarURLLoaded(null);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    listener.onAvatarURLLoaded(null);
                }
            });
        }

    }
}
