/*
 * Picks, crops, rotates, scales, saves and loads images. The crop helpers post a Runnable to a
 * Handler that starts a cropping activity for result, tagged GET_IMAGE_TO_CROP or GET_CROP_PIC so
 * the fragment's result handler can tell them apart. A URI whose path ends in .jpg or .png is used
 * as a file path directly; any other is resolved through getRealPathFromURI. saveImage, getImage
 * and deleteImage all work on the same fixed folder under external storage, keyed by file name.
 */
package obnetec.childworld.tools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.ui.imageCropper.ActivityCroppingImage;
import obnetec.childworld.ui.imageCropper.ActivityCroppingImageFullScreen;

public class ImagesFileManager {

    /**
     * Request codes for startActivityForResult, to be compared in the caller's onActivityResult.
     */
    public static final int PIC_FROM_CAMERA = 200;
    public static final int PIC_FROM_GALLARY = 201;
    public static final int GET_CROP_PIC = 202;
    public static final int GET_IMAGE_TO_CROP = 203;
    /**
     * Name of the single file that getTempFile creates in the external storage root.
     */
    private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
    private static final String TAG = "ImagesFileManager";

    /**
     * Reads the EXIF rotation before posting, then starts the full-screen cropper with the URI,
     * degree, crop size, oval flag and image name. The no-argument Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one. Exceptions are printed, not
     * thrown.
     */
    public static void cropImageWizard(final Fragment fragment, final Uri imageUri, final int width, final int height, final boolean isOval, final String imageName) {
        try {
            final int degree = getCameraPhotoOrientation(fragment.getContext(), imageUri);
            AppLogger.getInstance().d(TAG, "cropImageWizard image degree = " + degree);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(fragment.getActivity(), ActivityCroppingImageFullScreen.class);
                    intent.putExtra("imageUri", imageUri);
                    intent.putExtra("imageDegree", degree);
                    intent.putExtra("CropWidth", width);
                    intent.putExtra("CropHeight", height);
                    intent.putExtra("IsOval", isOval);
                    intent.putExtra("ImageName", imageName);
                    fragment.startActivityForResult(intent, GET_IMAGE_TO_CROP);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // Falls back to the URI's own path. It is replaced only when the MediaStore query returns
        // a row with a DATA value; any exception, such as from a null cursor, keeps the fallback.
        String result = contentUri.getPath();
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public static Bitmap getResizedBitmap(int reqWidth, int reqHeight, String realPath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass reads only the dimensions, without allocating pixels.
        BitmapFactory.decodeFile(realPath, options);

        // The ratios use integer division: 4000x3000 with a request of 2000x1000 gives min(2, 3) =
        // 2. A request larger than the image gives 0, which the decoder treats as 1. A zero
        // request width or height throws ArithmeticException.
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;

        // sample size is the smaller of the two dimension ratios
        int sampleSize = Math.min(actualWidth / reqWidth, actualHeight / reqHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(realPath, options);
    }

    public static Bitmap getRotateImageUriAsBitmap(Context context, int degree, Uri imageUri) {
        try {
            String realPath = null;
            // URIs not ending in .jpg or .png, such as content URIs, are resolved to a file path
            // first.
            if (!imageUri.getPath().endsWith(".jpg") && !imageUri.getPath().endsWith(".png")) {
                realPath = getRealPathFromURI(context, imageUri);
            } else
                realPath = imageUri.getPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(realPath, options);

            // Unrotated images go through getResizedBitmap at half size, which yields sample size
            // 2: 4000x3000 requests 2000x1500 and decodes at about 2000x1500.
            if (degree == 0) {
                int actualHeight = options.outHeight;
                int actualWidth = options.outWidth;
                options.inJustDecodeBounds = false;
                options.inSampleSize = 2;

                return getResizedBitmap((int)(actualWidth*0.5),(int)(actualHeight*0.5),realPath);
            } else {
                // Rotated images are decoded at sample 2, halved again and then rotated, so each
                // side ends near a quarter. For example, 4000x3000 decodes to 2000x1500, scales to
                // 1000x750, and after a 90 degree rotation becomes 750x1000. Each intermediate
                // bitmap is recycled once the next one exists.
                options.inJustDecodeBounds = false;
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.5), (int) (bitmap.getHeight() * 0.5), true);
                bitmap.recycle();

                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                scaledBitmap.recycle();

                return rotatedBitmap;
            }
        } catch (Exception e) {
            // Any failure, including an unreadable file, is logged and gives null.
            AppLogger.getInstance().d(TAG, "getRotateImageUriAsBitmap fail: " + e.toString());
            return null;
        }
    }



    /**
     * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90, ROTATE_180 and ROTATE_270
     * give 90, 180 and 270. Any other value, a missing tag or an exception gives 0.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
        int rotate = 0;
        try {
            String realPath = null;
            if (imageUri.getPath().endsWith(".jpg") || imageUri.getPath().endsWith(".png")) {
                realPath = imageUri.getPath();
            } else
                realPath = getRealPathFromURI(context, imageUri);
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(realPath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            AppLogger.getInstance().d(TAG, "Exif orientation: " + orientation);
            AppLogger.getInstance().d(TAG, "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Unlike cropImageWizard, the orientation is read inside the posted Runnable and only logged.
     * The regular cropper receives the URI, crop size, oval flag and name, and reports back with
     * GET_CROP_PIC.
     */
    public static void cropImageFromCamera(final Fragment fragment, final Uri imageUri, final int width, final int height, final boolean isOval, final String imageName) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int degree = getCameraPhotoOrientation(fragment.getContext(), imageUri);
                AppLogger.getInstance().d(TAG, "cropImageFromCamera image degree = " + degree);
                Intent intent = new Intent(fragment.getActivity(), ActivityCroppingImage.class);
                intent.putExtra("imageUri", imageUri);
                intent.putExtra("CropWidth", width);
                intent.putExtra("CropHeight", height);
                intent.putExtra("IsOval", isOval);
                intent.putExtra("ImageName", imageName);
                fragment.startActivityForResult(intent, GET_CROP_PIC);
            }
        });
    }

    /**
     * Makes a .temp directory under the external storage root if it is missing. A failed mkdir is
     * only logged, and File.createTempFile then throws if the directory cannot be used. The prefix
     * must be at least three characters, and a null suffix gives .tmp.
     */
    public static File createTemporaryFile(String part, String ext) throws Exception {
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            if (tempDir.mkdir()) {
                AppLogger.getInstance().d(TAG, "temporary directory : create");
            } else {
                AppLogger.getInstance().d(TAG, "temporary directory : unable to create");
            }
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Passes the picked image's URI from the result Intent, with no degree or image name. The try
     * block covers only posting, so exceptions inside run are not caught here.
     */
    public static void cropImageFromGallary(final Fragment fragment, final Intent data, final int width, final int height, final boolean isOval) {
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(fragment.getActivity(), ActivityCroppingImage.class);
                    intent.putExtra("imageUri", data.getData());
                    intent.putExtra("CropWidth", width);
                    intent.putExtra("CropHeight", height);
                    intent.putExtra("IsOval", isOval);
                    fragment.startActivityForResult(intent, GET_CROP_PIC);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves under renleTix/ChildWorld on external storage and returns the name used. The bitmap
     * is recycled after writing, so the caller must not use it afterwards. If writing fails, the
     * name is still returned.
     */
    public static String saveImage(Bitmap finalBitmap, String image_name) {
        String root = Environment.getExternalStorageDirectory().toString() + "/renleTix/ChildWorld";
        File myDir = new File(root);
        if (!myDir.exists())
            myDir.mkdirs();
        // With no name given, one is built from the device's ANDROID_ID and a random UUID with a
        // .png suffix; this needs ActivityChildWorldMain.getInstance() to be available.
        if (image_name == null) {
            String android_id = android.provider.Settings.Secure.getString(ActivityChildWorldMain.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            image_name = android_id + UUID.randomUUID() + ".png";
        }//Else, we keep the given image name.
        try {
            File file = new File(root + "/" + image_name);
            // The extension check is case-insensitive. For PNG, Bitmap.compress ignores the
            // quality value because the format is lossless.
            FileOutputStream out = new FileOutputStream(file);
            //If the file isn't png, compress it as JPEG with full quality.
            if (!image_name.toLowerCase().endsWith(".png"))
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            else
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 30, out);
            out.flush();
            out.close();
            // Reached only when writing succeeds, so after a failure the bitmap is not recycled.
            finalBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image_name;
    }

    public static Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            // Halves both sides until either half would drop below 70: 1000x800 goes to 500x400,
            // 250x200 and 125x100 with scale 8, since 62 is under 70. An undecodable file reports
            // -1 sizes, so the loop stops with scale 1.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
        }
        // An IOException while opening or reading the file also ends here with null.
        return null;
    }

    public static void deleteImage(String image_name) {
        String root = Environment.getExternalStorageDirectory().toString() + "/renleTix/ChildWorld";
        File image = new File(root + "/" + image_name);
        // A missing file is ignored, and the delete result is not checked.
        if (image.exists())
            image.delete();
    }

    public static Bitmap getImage(String image_name) {
        String root = Environment.getExternalStorageDirectory().toString() + "/renleTix/ChildWorld";
        File image = new File(root + "/" + image_name);
        Bitmap pic = null;
        if (image.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Devices before Lollipop decode at half size per side, newer ones at full size.
            // Returns null when the file is missing, and also when decoding fails or throws
            // IOException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                options.inSampleSize = 2;
            else
                options.inSampleSize = 1;
            try (FileInputStream in = new FileInputStream(image)) {
                pic = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return pic;
        } else
            return null;
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the MediaStore images collection with title "Title" and no
        // description, then parses the returned content URI string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static Uri getTempUri() {
        // Needs mounted external storage: otherwise getTempFile returns null and Uri.fromFile
        // throws NullPointerException.
        return Uri.fromFile(getTempFile());
    }

    /**
     * Always the same file in the external storage root. createNewFile leaves an existing file
     * alone, and a failed create is ignored while the File is still returned.
     */
    private static File getTempFile() {
        if (isSDCARDMounted()) {
            File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
            return f;
        } else {
            return null;
        }
    }

    private static boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();
        // Only read-write MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY returns false.
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;

        return false;
    }
}
