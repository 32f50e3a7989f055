/*
 * Shows the images on external storage in a four-column grid, grouped by parent directory, lets
 * the user pick one or take a photo, crops the choice with uCrop and returns the cropped file's
 * path as this activity's result. onCreate finds the views, builds the all-images folder, wires
 * both lists, then loads images once the storage permissions are held. loadImages fills the shared
 * folders list and allFolder, which both adapters read, while currentFolder decides which folder
 * the grid shows and which row the folder list highlights. A tile tap leads through cropImage
 * (after the camera, for the leading tile) to onActivityResult, which sets the result and
 * finishes.
 */
package xyz.bribeto.note.ui.widget.gallery;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.ui.activity.BaseActivity;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.DrawableUtils;
import xyz.bribeto.note.util.IntentUtils;
import xyz.bribeto.note.util.PermissionUtils;
import xyz.bribeto.note.util.StringUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

/**
 * Lets the user pick an image from the device's folders or take a photo, then crops it.
 */
public class GridImageActivity extends BaseActivity {

    private View layerView;
    private TextView folderButton;
    private RecyclerView imageList;
    private FolderAdapter folderAdapter;

    private RecyclerView folderList;
    private ImageAdapter imageAdapter;
    private final int takePictureRequestCode = 1;
    private HImageLoader imageLoader;
    /**
     * Set by createImageFile just before the camera starts and read back when the camera result
     * arrives, to crop that file.
     */
    private String currentPhotoPath;
    /**
     * Flipped only when the slide animation ends, not when it starts.
     */
    boolean folderListShown = false;
    private Folder allFolder;

    private Folder currentFolder;
    /**
     * Index 0 is always allFolder; directory folders follow in the order their first image is met.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    private ArrayList<String> paths = new ArrayList<>();


    /**
     * Starts the uCrop screen for the file at path, whose result comes back to onActivityResult
     * under UCrop.REQUEST_CROP. The output is named by the MD5 of the source path inside the cache
     * directory, so cropping the same source twice writes to the same file. An empty path returns
     * without starting anything.
     */
    private void cropImage(String path) {
        if (StringUtils.isEmpty(path)) return;
        String outName = StringUtils.md5(path);
        Uri sourceUri = Uri.fromFile(new File(path));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), outName));

        UCrop.Options options = new UCrop.Options();
        // Tints the crop screen's bars and widgets with the app's theme colours.
        options.setStatusBarColor(ColorUtils.INSTANCE.getPrimaryDarkColor(this));
        options.setToolbarColor(ColorUtils.INSTANCE.getPrimaryColor(this));
        options.setToolbarWidgetColor(ColorUtils.INSTANCE.getToolbarIconColor(this));
        options.setActiveWidgetColor(ColorUtils.INSTANCE.getAccentColor(this));

        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(this);
    }


    /**
     * Both adapters are refreshed because the folder list's selected row and the grid's contents
     * both depend on currentFolder; the folder list then slides away.
     */
    private void switchFolder(Folder folder) {
        currentFolder = folder;
        folderAdapter.notifyDataSetChanged();
        imageAdapter.notifyDataSetChanged();
        hideFolderList();
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs findViews to have set the views and initFolders to have set currentFolder and
     * imageLoader, since the adapters read them as soon as the lists lay out.
     */
    private void setupToolbar() {
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolderList();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageList.setLayoutManager(layoutManager);
        // With includeEdge false the outer edges stay flush and each gap between columns and rows
        // is one dp.
        imageList.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(1), false));
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);


        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter();
        folderList.setAdapter(folderAdapter);


        // Tapping the dimmed layer behind the open folder list closes the list.
        layerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFolderList();
            }
        });
    }

    /**
     * Splits the spacing between neighbouring grid cells so that each column loses about the same
     * width, keeping the cells close to equal in size.
     */
    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Example without edges, spacing 8 and four columns: lefts are 0, 2, 4, 6 and rights
            // 6, 4, 2, 0, so each inner gap is 6 + 2 = 8 and the outer edges get 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with edges, spacing 8: lefts are 8, 6, 4, 2 and rights 2, 4, 6, 8, so
                // both outer edges and each inner gap are 8.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get a top offset, so the first row touches the top and
                // later rows sit spacing apart.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView coverView;
        public TextView nameView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_root);
            coverView = itemView.findViewById(R.id.iv_dir);
            nameView = itemView.findViewById(R.id.tv_dirname);
        }
    }

    /**
     * Lists the folders in load order; the row for currentFolder is drawn selected, and a tap
     * switches the grid to that folder.
     */
    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            final Folder folder = folders.get(position);

            imageLoader.displayImage(holder.coverView, folder.getCover());

            String name = folder.name;
            // Folder names keep the slash before the last path segment, as /DCIM/Camera gives
            // /Camera, so it is dropped for display; the label then appends the folder's image
            // count.
            if (folder.name.startsWith("/")) name = folder.name.substring(1);
            holder.nameView.setText(name + " (" + folder.images.size() + "张) ");

            holder.root.setSelected(currentFolder == folder);

            // Set on every bind so that a recycled row switches to the folder now at its position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFolder(folder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_dir, parent, false);

            return new FolderViewHolder(view);
        }
    }

    /**
     * Holds one image's file path; allFolder and the image's directory folder each keep their own
     * instance.
     */
    private static class ImageItem {

        ImageItem(String path) {
            this.path = path;
        }

        String path;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public View clickView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv);
            clickView = itemView.findViewById(R.id.tv_click);
        }
    }

    /**
     * Grid over currentFolder's images with a camera tile in front: adapter position 0 is the
     * camera, and position n shows image n - 1.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        public ImageAdapter() {
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_image, parent, false);

            final ImageViewHolder holder = new ImageViewHolder(view);
            // Set once per holder; it reads the holder's adapter position at click time, so it
            // stays correct after the view is recycled.
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == 0) {
                        dispatchTakePicture();
                    } else {
                        ImageItem item = currentFolder.images.get(position - 1);
                        cropImage(item.path);
                    }
                }
            });

            // 设置View宽高
            int width = (int) ((getResources().getDisplayMetrics().widthPixels - dpToPx(5)) / 4f);

            // The tile is square: width equals height.
            ViewGroup.LayoutParams params = view.getLayoutParams();

            // Example: a 1080 px wide screen at density 3 gives (1080 - 15) / 4 = 266.25,
            // truncated to a 266 px square tile.
            params.width = width;
            params.height = width;

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // The camera icon is centred without scaling up, while photos fill the square and are
            // cropped.
            if (position == 0) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.imageView.setImageDrawable(VectorDrawableUtils.getCameraIcon());
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageItem item = currentFolder.images.get(position - 1);
                imageLoader.displayImage(holder.imageView, item.path);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the folder's image count for the camera tile, so an empty folder still
            // shows the camera.
            return currentFolder.images.size() + 1;
        }
    }

    /**
     * A directory of images, or the all-images bucket; images keeps the cursor's order, newest
     * first.
     */
    public static class Folder {

        private String path;
        private String name;
        private String cover;

        public List<ImageItem> images = new ArrayList<>();

        public String getCover() {
            return cover;
        }

        /**
         * name is the substring from the last slash, slash included; allFolder's path has only a
         * leading slash, so its name is the whole path.
         */
        public void setPath(String path) {
            this.path = path;
            int start = this.path.lastIndexOf("/");

            this.name = path.substring(start);
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }

    /**
     * Also starts with the dim layer gone, so it covers nothing until the folder list opens.
     */
    private void findViews() {
        ColorUtils.INSTANCE.setStatusBarColor(this, ColorUtils.INSTANCE.getPrimaryDarkColor(this));

        layerView = findViewById(R.id.view_layer);
        folderButton = findViewById(R.id.tv_folder);
        folderButton.setTextColor(ColorUtils.INSTANCE.getToolbarIconColor(this));
        imageList = findViewById(R.id.grid);
        folderList = findViewById(R.id.recycler_dir);
        layerView.setVisibility(View.GONE);

        setTitle("");
    }


    /**
     * Creates an empty, uniquely named JPEG in the app's external Pictures directory and stores
     * its path in currentPhotoPath for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePicture() {
        // Without the camera permission the capture intent is refused, so it is asked for first;
        // a grant takes the picture.
        if (PermissionUtils.lacksPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0x234);
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            // If the file can't be created, photoFile stays null and no camera is started.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes into photoFile through this URI; takePictureRequestCode
                // sends its result to the camera branch of onActivityResult.
                Uri photoURI = IntentUtils.getFileUri(photoFile.getAbsolutePath());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, takePictureRequestCode);
            }
        }
    }

    /**
     * Loads at once when both storage permissions are held; otherwise requests them, plus the
     * camera, under 0x233, and onRequestPermissionsResult carries on from there.
     */
    private void checkPermissions() {

        if (!PermissionUtils.lacksPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !PermissionUtils.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
            loadImages();
        } else {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0x233);
        }
    }

    private void toggleFolderList() {
        if (folderListShown) {
            hideFolderList();
        } else {
            showFolderList();
        }
    }

    /**
     * Slides the list 310 dp up out of view while fading the layer; the layer is removed and
     * folderListShown cleared only when the 200 ms animation ends, so a tap during it still sees
     * the list as shown.
     */
    private void hideFolderList() {
        layerView.animate().alpha(0).setDuration(200).start();
        folderList
                .animate()
                .translationY(-dpToPx(310))
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        folderListShown = false;
                        layerView.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Reads the path column of each external image, newest added first, and adds it to allFolder
     * and to the folder for its parent directory. folderRecord maps a directory path to its index
     * in folders, so each directory gets one Folder, and the first image met, the newest, becomes
     * its cover. Both adapters are refreshed once at the end.
     */
    private void loadImages() {
        final String where = "";
        final String[] projection = {MediaStore.Files.FileColumns.DATA};

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, where, null, "date_added DESC");

        HashMap<String, Integer> folderRecord = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {

            do {
                String path = cursor.getString(0);
                allFolder.images.add(new ImageItem(path));

                // An image without a parent directory appears only under allFolder.
                File parent = new File(path).getParentFile();
                if (parent != null) {
                    String parentPath = parent.getAbsolutePath();
                    Folder folder;

                    if (!folderRecord.containsKey(parentPath)) {
                        folder = new Folder();
                        folder.setPath(parentPath);
                        folder.setCover(path);
                        folders.add(folder);
                        // indexOf finds the folder just appended, so the stored index equals
                        // folders.size() - 1.
                        folderRecord.put(parentPath, folders.indexOf(folder));
                    } else {
                        int index = folderRecord.get(parentPath);
                        folder = folders.get(index);
                    }
                    folder.images.add(new ImageItem(path));
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        imageAdapter.notifyDataSetChanged();
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Must run before the adapters bind: it makes allFolder current and puts it at index 0 of
     * folders. The loader comes from HGallery, so a loader set there beforehand is the one used.
     */
    private void initFolders() {
        imageLoader = HGallery.getImageLoader(this);

        allFolder = new Folder();
        allFolder.setPath("/所有图片");
        currentFolder = allFolder;
        folders.add(currentFolder);
    }

    /**
     * Shows the layer before fading it in so that it catches taps; folderListShown turns true only
     * once the list has slid fully into place.
     */
    private void showFolderList() {
        layerView.setVisibility(View.VISIBLE);
        layerView.animate().alpha(1).setDuration(200).start();
        folderList
                .animate()
                .translationY(0)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        folderListShown = true;
                    }
                })
                .start();
    }

    /**
     * Converts dp to pixels by screen density, truncating; at density 3, 310 dp is 930 px.
     */
    public int dpToPx(int dp) {
        Resources resources = getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    public Drawable getNavigationIcon() {
        Drawable drawable = DrawableUtils.tintDrawable(VectorDrawableUtils.getBackArrowIcon(this),
                ColorUtils.INSTANCE.getToolbarIconColor(this));
        return drawable;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grid_picture;
    }

    /**
     * A successful crop stores the cropped file's path under extra_path, sets it as the result and
     * finishes. A successful photo goes on to cropping instead of finishing. Any other successful
     * request finishes without setting a result, and a uCrop error shows its message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                data.putExtra("extra_path", UCrop.getOutput(data).getPath());
                setResult(RESULT_OK, data);
            } else if (requestCode == takePictureRequestCode) {
                cropImage(currentPhotoPath);
                return;
            }
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            showToast(UCrop.getError(data).getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViews();
        initFolders();
        setupToolbar();
        // Runs last, because loadImages notifies the adapters that setupToolbar creates.
        checkPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The decision rests on grantResults[0], the read permission, which comes first in the
        // request: a grant loads images, a refusal leaves the screen.
        if (0x233 == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                loadImages();
            } else {
                // Permission denied
                onBackPressed();
            }
        } else if (0x234 == requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera permission was granted, so the capture is tried again.
            dispatchTakePicture();
        }
    }
}
