/*
 * Shows the signed-in user's profile, lets the name field switch into an edit mode, and lets the
 * user replace the profile photo. onCreate reads the user once from MainApplication.getMyUser()
 * and hands off to onInit, which binds the views, wires the listeners, fills in the fields and
 * picks a badge from the account type. A photo change runs through three steps: onPickPhoto
 * launches the camera (request 1888) or the gallery (request 1889), onActivityResult turns the
 * result into a Bitmap, and onImagesUpload stores it in Firebase Storage and then sets its
 * download URL as the Firebase Auth profile photo. Logout is not handled here; it is sent out as a
 * broadcast.
 */
package com.lorbelia.troutroutes;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lorbelia.troutroutes.auth.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileActivity extends AppCompatActivity {

    private ImageButton btnClose;
    /**
     * Read once in onCreate. The save listener and the upload callback use this reference, while
     * onImagesUpload checks MainApplication.getMyUser() again for its guard and storage path.
     */
    private User currentUser;
    private TextView txtUserName;
    private TextView txtLocation;
    private EditText eName;
    private TextView eEmail;
    private TextView eRegistered;
    private TextView eAccountType;
    private TextView eRenewDate;
    private TextView txtSave;
    private TextView txtCancel;
    private TextView txtEdit;
    /**
     * Points at the file of the most recent upload and is overwritten by each new upload.
     */
    private StorageReference imageRef;

    private ImageView imgPhoto;
    private LinearLayout layoutLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        currentUser = MainApplication.getMyUser();

        onInit();

    }

    /**
     * Listeners are attached before the null check on currentUser, so close, photo, edit, cancel
     * and logout still work with no user loaded. Only the save listener needs a user, and a picked
     * photo is only uploaded and shown while a user is signed in.
     */
    private void onInit() {
        btnClose = findViewById(R.id.imgClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgPhoto = findViewById(R.id.imgPhoto);
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickPhoto();
            }
        });


        txtUserName = findViewById(R.id.profileusername);
        txtLocation = findViewById(R.id.profilelocation);
        eEmail = findViewById(R.id.editEmail);
        eName = findViewById(R.id.editName);
        eRegistered = findViewById(R.id.editReg);
        eAccountType = findViewById(R.id.editType);
        eRenewDate = findViewById(R.id.editRenewal);
        TextView badgeText = findViewById(R.id.memberBadge);

        txtEdit = findViewById(R.id.txtEdit);
        // txtSave and txtCancel are only assigned further down in onInit, but this works because a
        // click can only run after onInit has returned.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                txtSave.setVisibility(View.VISIBLE);
                txtCancel.setVisibility(View.VISIBLE);
                eName.setEnabled(true);
                // Enabling the field, giving it a text input type and making it focusable together
                // turn it into an editable box; Cancel and Save undo all three.
                eName.setInputType(InputType.TYPE_CLASS_TEXT);
                eName.setFocusable(true);
            }
        });
        txtCancel = findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                txtSave.setVisibility(View.INVISIBLE);
                txtCancel.setVisibility(View.INVISIBLE);
                eName.setEnabled(false);
                // TYPE_NULL keeps the soft keyboard from opening on the field while it is locked.
                eName.setInputType(InputType.TYPE_NULL);
                eName.setFocusable(false);
            }
        });

        txtSave = findViewById(R.id.txtSave);

        layoutLogout = findViewById(R.id.layoutLogout);
        layoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only broadcasts a "Logout" message with no extras; signing out and leaving this
                // screen are up to whoever receives it.
                GlobalVariables.broadcastMessage(MainApplication.getAppContext(), "Logout", null);
            }
        });

        // With no user, the fields keep their layout defaults and Save never gets a listener, so
        // tapping it does nothing.
        if (currentUser == null) {
            return;
        }
        if (currentUser.getPhotoUrl() != null) {
            Glide.with(this).load(currentUser.getPhotoUrl()).into(imgPhoto);
        }
        txtUserName.setText(currentUser.getUsername());
        txtLocation.setText(currentUser.getLocation());
        eEmail.setText(currentUser.getEmail());
        eName.setText(currentUser.getUsername());

        // Shows only the first ten characters of the registration date's string form, so a
        // 24-character value keeps characters 0 to 9. If that string is shorter than ten, the
        // update date is tried the same way, and if that is short too the field is blanked.
        String dateText = currentUser.getRegDate().toString();
        if(dateText.length() >= 10){
            dateText = (currentUser.getRegDate().toString()).substring(0,10);
            eRegistered.setText(dateText);
        }else{
            dateText = (currentUser.getUpdateDate().toString());
            if(dateText.length() >= 10){
                dateText = dateText.substring(0,10);
                eRegistered.setText(dateText);
            }else{
                eRegistered.setText("");
            }
        }

        // The renewal field shows the raw update value; the switch below decides whether it is
        // visible.
        eRenewDate.setText(currentUser.getUpdateDate());

        Log.i("ProAccounts", "init: " + currentUser.getType());
        // Unknown type strings fall to default, which leaves the badge, the account type text and
        // the renewal field's visibility as they were in the layout.
        switch(currentUser.getType()){
            case "basic":
                badgeText.setBackgroundResource(R.drawable.rounded_gbutton);
                badgeText.setText("BASIC");
                // Basic and guide accounts hide the renewal date; premium and lifetime show it.
                eRenewDate.setVisibility(View.INVISIBLE); // for basic accounts
                eAccountType.setText("Basic");
                break;
            case "guide":
                badgeText.setBackgroundResource(R.drawable.rounded_gbutton);
                badgeText.setText("Guide");
                eAccountType.setText("Guide");
                eRenewDate.setVisibility(View.INVISIBLE); // for guides

                break;
            case "premium":
                badgeText.setBackgroundResource(R.drawable.rounded_bbutton);
                badgeText.setText(" PRO ");
                eAccountType.setText("Pro");
                eRenewDate.setVisibility(View.VISIBLE);
                break;
            case "lifetime":
                badgeText.setBackgroundResource(R.drawable.rounded_bbutton);
                badgeText.setText("LIFE");
                eAccountType.setText("Life");
                eRenewDate.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the name differs. Saving an unchanged name leaves Save and Cancel
                // visible and the field still editable.
                if (!(eName.getText().toString().equals(currentUser.getUsername()))) {
                    currentUser.setUserName(eName.getText().toString());
                    txtUserName.setText(eName.getText().toString());
                    txtSave.setVisibility(View.INVISIBLE);
                    txtCancel.setVisibility(View.INVISIBLE);
                    eName.setEnabled(false);
                    eName.setInputType(InputType.TYPE_NULL);
                    eName.setFocusable(false);
                }
            }
        });



    }

    private void onPickPhoto() {
        // Choices are matched by their label text below, so these strings and the comparisons must
        // be kept in step.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Take Photo"))
                {
                    // Without camera permission this tap only asks for it (request code 100) and
                    // opens no camera, so the user has to pick "Take Photo" again after granting
                    // it.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},100);
                    } else {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 1888 must match the camera branch in onActivityResult.
                        startActivityForResult(intentCamera, 1888);
                    }
                }
                else if (options[which].equals("Choose from Gallery"))
                {
                    Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 1889 must match the gallery branch in onActivityResult.
                    startActivityForResult(intentGallery, 1889);
                }
                else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    public void onImagesUpload(Bitmap bitmap) {
                        // No user loaded, or signed out since: there is no account to store it for.
                        if (MainApplication.getMyUser() == null) {
                            return;
                        }
                        final ImageView imageView = new ImageView(this);

                        LinearLayout.LayoutParams layPar= new LinearLayout.LayoutParams(300/2, 300/2);
                        layPar.setMargins(0,0,5,0);
                        imageView.setLayoutParams(layPar);

                        imageView.setImageBitmap(bitmap);


                        // Create a storage reference from our app
                        String imgUrl = "users/"+MainApplication.getMyUser().getUID().toString()+"/profileImg/"+ new SimpleDateFormat("ss-mm-hh-MM-dd-yyyy").format(new Date()) + ".jpg";
                        // The object path is users/<uid>/profileImg/<time>.jpg, where the time is
                        // formatted as seconds, minutes, 12-hour hour, month, day and year, in
                        // that order.
                        StorageReference storageRef = FirebaseStorage.getInstance().getReference();

                        // The success callback reads its own copy, so a second upload that replaces
                        // the field does not change which file's URL it looks up.
                        imageRef = storageRef.child(imgUrl);
                        final StorageReference uploadRef = imageRef;

                        // Get the data from the bitmap as JPEG bytes
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 gives the largest JPEG; the whole file is held in memory as
                        // one byte array before the upload.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] data = baos.toByteArray();

                        // The upload is asynchronous; onImagesUpload returns right away and the
                        // listeners below fire later.
                        UploadTask uploadTask = imageRef.putBytes(data);
                                uploadTask.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        Toast.makeText(ProfileActivity.this, "The photo could not be saved.", Toast.LENGTH_LONG).show();
                                    }
                                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        // Getting the public URL is a second asynchronous request,
                                        // made only after the bytes are stored.
                                        uploadRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Uri> task) {
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(ProfileActivity.this, "The photo could not be saved.", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                Uri downloadUri = task.getResult();
                                                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                        .setPhotoUri(downloadUri)
                                                        .build();
                                                // Sets the download URL as the Firebase user's photo
                                                // URI; the result of this request is not checked.
                                                currentUser.getFireUser().updateProfile(profileUpdates);
                                            }
                                        });
                                    }
                                });

        // The picked image is shown at once, before the upload finishes and whether or not it
        // succeeds. This runs only when the user guard above passed.
        imgPhoto.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // ACTION_IMAGE_CAPTURE sent without EXTRA_OUTPUT returns a small thumbnail Bitmap under
        // the "data" extra, so that thumbnail is what gets uploaded.
        if(requestCode == 1888 && resultCode == Activity.RESULT_OK)
        {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            onImagesUpload(photo);
        }

        if(requestCode == 1889 && resultCode == Activity.RESULT_OK)
        {
            Uri imageuri = data.getData();
            try {
                // Decodes the full-size gallery image through the content resolver. On IOException
                // the stack trace is printed and nothing is uploaded or shown.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageuri);
                onImagesUpload(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the public single-View signature that a layout's android:onClick handler needs.
     */
    public void contactsupport_action(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // A mailto: URI with ACTION_SENDTO limits the choice of app to email handlers; if none
            // is installed, startActivity throws ActivityNotFoundException, which the catch below
            // turns into a toast.
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            String[] sendto = {"support@appsupport.example"};
            intent.putExtra(Intent.EXTRA_EMAIL, sendto);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android TroutRoutes Support");
            startActivity(intent);
        }catch(ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed on your device.",Toast.LENGTH_LONG).show();
        }
    }
}
