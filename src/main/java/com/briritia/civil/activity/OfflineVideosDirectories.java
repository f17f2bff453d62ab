/*
 * Lets the user browse offline video folders under a storage-access tree URI and pick a new one.
 * setUpUi reads the saved tree URI from SettingHandler under the code "DefaultOfflinePath". If
 * PermissionCheck reports storage access, or the device is below KitKat, checkdefaultUri either
 * lists the folder through LoadDirectories or shows a dialog that opens the system folder picker.
 * The toolbar button and that dialog both start ACTION_OPEN_DOCUMENT_TREE with request code 1.
 * onActivityResult then keeps persistable read/write access, saves the new URI and reloads the
 * list. The defaultpath field is read once in setUpUi and is what LoadDirectories builds child
 * URIs from.
 */
package com.briritia.civil.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritia.civil.Database.SettingHandler;
import com.briritia.civil.R;
import com.briritia.civil.adepter.DirectoriesAdapter;
import com.briritia.civil.model.DirectoriesWrapper;
import com.briritia.civil.utils.PermissionCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself as CustomActivity's ResponseCallback in setUpUi, so network responses and
 * errors for this screen arrive in the two callback methods near the end.
 */
public class OfflineVideosDirectories extends CustomActivity implements CustomActivity.ResponseCallback {

    LinearLayoutManager layoutManager;
    private TextView mTitle;
    private RecyclerView recyclerView;
    /**
     * Tree URI string exactly as onActivityResult saved it (uri.toString()), or null/empty when
     * nothing has been stored; checkdefaultUri treats both of those as invalid.
     */
    String defaultpath;
    private DirectoriesAdapter adapter;
    /**
     * Rebuilt from scratch on every LoadDirectories call and handed to a new DirectoriesAdapter,
     * so it always mirrors the last listing.
     */
    private ArrayList<DirectoriesWrapper> videolist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_videos_directories);
        setUpUi();


        // The attached USB device list is used only for debug logging of each device's
        // manufacturer name; nothing else in the activity depends on it.
        UsbManager usbService = (UsbManager)getApplicationContext().getSystemService(Context.USB_SERVICE);
        UsbDevice[] userDevices =
                usbService.getDeviceList().values().toArray(new UsbDevice[]{});

        for (UsbDevice dev : userDevices) {
            Log.d("USB_DEVICES", String.valueOf(dev.getManufacturerName()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Order matters here. The toolbar must be installed with setSupportActionBar before
     * getSupportActionBar() is used, or that call returns null. defaultpath must also be read
     * before checkdefaultUri runs, because that method inspects it.
     */
    private void setUpUi() {
        setResponseListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView downloadprogress = toolbar.findViewById(R.id.btn_download_progress);
        setSupportActionBar(toolbar);


        mTitle.setText("Offline videos");
        downloadprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    createdownloadLinkPath();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });


        recyclerView = findViewById(R.id.directoriesrec);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        defaultpath = new SettingHandler(OfflineVideosDirectories.this).SelectByCode("DefaultOfflinePath");

        // On KitKat and later the listing only happens when PermissionCheck reports read/write
        // access. Otherwise nothing is listed here, and onRequestPermissionsResult retries
        // checkdefaultUri once a request with code 1 finishes with both permissions granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (new PermissionCheck().readAndWriteExternalStorage(OfflineVideosDirectories.this)) {
                checkdefaultUri();
            }


        } else {
            checkdefaultUri();
        }


    }


    /**
     * Reads the setting again rather than using defaultpath, so the dialog reflects the latest
     * saved choice. It URL-decodes the value for display, e.g. "primary%3AMovies" shows as
     * "primary:Movies". The decode can throw for an unsupported charset name; the click handler
     * catches that and prints it.
     */
    private void createdownloadLinkPath() throws UnsupportedEncodingException {
        String path = new SettingHandler(OfflineVideosDirectories.this).SelectByCode("DefaultOfflinePath");
        path = URLDecoder.decode(path, "UTF-8");

        new AlertDialog.Builder(OfflineVideosDirectories.this)
                .setMessage("currant offline videos default path is : " + path)
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setPositiveButton("dismiss", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Choose Path", new DialogInterface.OnClickListener() {

                    // Request code 1 ties this picker to the branch handled in onActivityResult.
                    // On KitKat and later the picker only opens when PermissionCheck confirms
                    // storage access.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (new PermissionCheck().readAndWriteExternalStorage(OfflineVideosDirectories.this)) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, 1);
                        }
                    }
                }).show();
    }


    /**
     * matches("") is true only for the empty string, so a null or empty setting goes straight to
     * the dialog. A stored URI whose document no longer exists shows the same dialog.
     */
    private void checkdefaultUri() {
        if (defaultpath != null && !defaultpath.matches("")) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(OfflineVideosDirectories.this, Uri.parse(defaultpath));
            if (documentFile.exists()) {
                LoadDirectories(documentFile);
            } else {
                showNotValidUri();
            }
        } else {
            showNotValidUri();
        }

    }


    /**
     * This dialog's "choose path" button opens the picker without the PermissionCheck step used in
     * createdownloadLinkPath. Its result still arrives in onActivityResult under request code 1.
     */
    public void showNotValidUri() {
        new AlertDialog.Builder(this).setTitle("Attention !!")
                .setMessage("the selected default path not exist any more , please choose a path to use.")
                .setNegativeButton("choose path", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, 1);
                    }
                }).setPositiveButton("dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }


    /**
     * Builds one DirectoriesWrapper per direct child of the tree, holding the child's name, a URI
     * and the URIs of that child's own children. For folders the URI is defaultpath with "/" plus
     * the name percent-encoded and appended, e.g. a child "Math" appends "%2FMath". For plain
     * files it is replaced by the child's own document URI.
     */
    public void LoadDirectories(DocumentFile defaultFolder) {

        videolist = new ArrayList<>();
        for (DocumentFile dir : defaultFolder.listFiles()) {

            Uri d = Uri.parse(defaultpath + Uri.encode("/" + dir.getName()));

            ArrayList<Uri> files_in_folder = new ArrayList<>();

            for (DocumentFile file : dir.listFiles()) {
                files_in_folder.add(file.getUri());
            }

            if (dir.isFile()) {
                d = dir.getUri();
            }
            videolist.add(new DirectoriesWrapper(dir.getName(), d, files_in_folder));
        }


        // A new adapter and layout manager replace any earlier ones, so calling this again after a
        // new folder is picked redraws the whole list rather than updating it.
        adapter = new DirectoriesAdapter(this, videolist);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    /**
     * Only request code 1, the folder picker, is handled. The grant flags returned with the intent
     * are masked down to read and write, and both must be present. For example, flags carrying
     * only READ mask to READ alone, fail the equality check and show the no-permission toast. The
     * masked value is what takePersistableUriPermission keeps, so access survives restarts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int takeFlags = resultData.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if ((takeFlags & (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION))
                        == (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION)) {

                    Uri uri = resultData.getData();

                    if (uri != null) {
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        // Stored as the full tree URI string; checkdefaultUri and
                        // createdownloadLinkPath read it back from this same setting code.
                        new SettingHandler(OfflineVideosDirectories.this).UpdateCurrant("DefaultOfflinePath", uri.toString());
                        DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
                        LoadDirectories(documentFile);
                        // Strips the external-storage provider's tree prefix only for the toast
                        // text. URIs from other providers are shown whole, though still
                        // URL-decoded.
                        String path = uri.toString().replace("content://com.android.externalstorage.documents/tree/", "");
                        try {
                            path = URLDecoder.decode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), "new download path is : " + path, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "no selected download path ", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "you have no permission to write on this location", Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(getApplicationContext(), "No selected path", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks the two storage permissions directly rather than reading grantResults. When both are
     * granted, the folder listing is retried. When either is denied, CustomActivity's
     * shouldShowRequestPermissionRationale overload is called with 20.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(OfflineVideosDirectories.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(OfflineVideosDirectories.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                checkdefaultUri();
            }

            if (ContextCompat.checkSelfPermission(OfflineVideosDirectories.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(OfflineVideosDirectories.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
            ) {

                shouldShowRequestPermissionRationale(this, 20);

            }
        }
    }


    /**
     * Responses are only logged; errors below are ignored.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestId) {
        Log.e(">>>", response.toString());
    }

    @Override
    public void onErrorReceived(String error) {

    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (super.onCreateOptionsMenu(menu));
    }


}
