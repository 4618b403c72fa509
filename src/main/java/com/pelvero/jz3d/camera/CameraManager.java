/*
 * Lets the game take a photo with the camera or pick one from the gallery, then reports the
 * resulting file path to Unity. Camera shots are always cropped to a square; gallery picks are
 * cropped only when a positive width and height are given. A cropped image is scaled to fit the
 * requested size, rotated by its EXIF orientation and saved as JPEG over mPhotoSrc. The call order
 * is: init, then openCamera or openAlbum, which store the path, size and mode and launch an
 * intent; the host activity must then forward onActivityResult, which leads through readyToCrop,
 * startCrop, handleCrop and resizePicture to doCallback. mPhotoSrc is the shared working file, and
 * the save and restore hooks keep it across activity recreation.
 */
package com.pelvero.jz3d.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelvero.jz3d.GYPermissionHelper;
import com.pelvero.jz3d.UnityMessageSender;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.utils.LogUtil;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;
import com.soundcloud.android.crop.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class CameraManager {
    private static final String TAG = "CameraManager";

    private Activity mCurAct = null;

    /**
     * The album result sets this to the picked image, while a camera result resets it to null so
     * readyToCrop rebuilds it from mPhotoSrc.
     */
    private Uri mUri = null;            //源文件的Uri
    /**
     * Being static, this survives as long as the process. onSaveInstanceState and
     * onRestoreInstanceState preserve it when the process itself is recreated.
     */
    private static String mPhotoSrc = "";
    /**
     * These form the target box for resizePicture's scale factor and start at 1 until openCamera
     * or openAlbum sets them.
     */
    private int mShowW = 1;                     //显示宽度
    private int mShowH = 1;

    private static CameraManager sInstance = null;

    /**
     * These are used as startActivityForResult request codes and as mode markers for doCallback.
     * They only need to differ from each other and from Crop.REQUEST_CROP.
     */
    private static int OPTION_CAMERA = 0x00000065;
    private static int OPTION_ALBUM  = 0x00000066;
    private static int OPTION_CAPTURE  = 0x00000067;

    private int mOption = 0;
    /**
     * Only openAlbum changes this. The camera path calls readyToCrop directly and never reads it.
     */
    private boolean mNeedCrop = true;

    /**
     * In openAlbum, 0 requests the album permission through GYPermissionHelper first, and 1
     * launches the picker directly. Any other value stores the parameters but launches nothing.
     */
    private int permissionTag = 0;

    public static CameraManager getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new CameraManager();
        }

        return sInstance;
    }

    private CameraManager()
    {
    }

    /**
     * 初始化接口,记录当前activity
     */
    public void init(Activity curAct)
    {
        // Sets the default working path to "<app external files dir>/photo/temp_photo". If the
        // external files dir is null, mPhotoSrc keeps its previous value.
        mCurAct = curAct;

        File fileDir = curAct.getExternalFilesDir(null);
        if (null != fileDir){
            try {
                mPhotoSrc = fileDir.getAbsolutePath() + "/photo/temp_photo";
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setPermissionTag(int permissionTag) {
        this.permissionTag = permissionTag;
    }

    /**
     * 准备执行裁剪
     */
    private void readyToCrop()
    {
        //如果mUri为空,则根据源文件的路径重新构造Uri
        if( mUri == null)
        {
            // An empty path means no storage location is known, so Unity is told through
            // showStorageTip and cropping is abandoned.
            if( mPhotoSrc.equals(""))
            {
                showStorageTip();
                return;
            }

            //android规定直接使用文件路径传递文件是不安全的
            //使用Uri
            mUri = getFileUri(mPhotoSrc);
        }

        if( mUri != null )
        {
            startCrop(mUri);
        }
    }

    /**
     * 提示用户需要SDCard支持
     */
    private void showStorageTip()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends Unity an OnExtraAPI message with the JSON payload {"flag":1009,"str":1500}.
            jsonObject.put("flag", 1009);
            jsonObject.put("str", 1500);
            UnityMessageSender.sendToSdk("OnExtraAPI", jsonObject.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Activity的onActivityResult回调
     * 这个回调需要在主Activity中添加处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //用户成功选择了照片
        if( resultCode == Activity.RESULT_OK )
        {
            // Any result other than RESULT_OK is ignored here, so a cancelled camera, picker or
            // crop produces no message to Unity.
            if( requestCode == OPTION_CAMERA)
            {
                // The camera app has already written the shot to mPhotoSrc through EXTRA_OUTPUT.
                // Clearing mUri makes readyToCrop build the URI from that file.
                mUri = null;
                if( mPhotoSrc.equals(""))
                {
                    File fileDir = mCurAct.getExternalFilesDir(null);
                    if (null == fileDir) {
                        showStorageTip();
                        return;
                    }
                    try {
                        mPhotoSrc = fileDir.getAbsolutePath() + "/photo/temp_photo";
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                readyToCrop();
            }
            //如果执行的是选取照片动作
            else if( requestCode == OPTION_ALBUM)
            {
                if( data != null )
                {
                    mUri = data.getData();
                }

                // 将图片移到应用私有文件夹下
                if( mUri != null )
                {
                    try
                    {
                        // Copies the picked image over mPhotoSrc so the crop and resize steps work
                        // on the app's own file. If the copy fails, the flow stops without any
                        // callback.
                        FileUtils.copyFile(FileUtils.getPath(mCurAct, mUri), mPhotoSrc);
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                        return;
                    }
                }

                // When no crop is wanted, the copied file's path goes to Unity unscaled.
                if( mNeedCrop )
                    readyToCrop();
                else
                    doCallback(mPhotoSrc);
            }
            else if( requestCode == Crop.REQUEST_CROP)
            {
                handleCrop(resultCode, data);
            }
        }
    }

    /**
     * MainActivity的onSaveInstance回调
     * MainActivity需要调用这个接口来保存数据
     */
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the path is saved; size, mode and URI are not kept across activity recreation.
        outState.putString("mPhotoSrc", mPhotoSrc);

    }

    /**
     * MainActivity的onRestoreInstanceState回调
     * MainActivity需要调用这个接口来恢复数据
     */
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // 如果当前名字没有设置,则尝试从activity中恢复
        if( mPhotoSrc.equals(""))
            mPhotoSrc = savedInstanceState.getString("mPhotoSrc");
    }

    /**
     *  照相
     * @param   photoName   照片名称
     * @param   showW       显示照片宽度
     * @param   showH       显示照片高度
     */
    public void openCamera( String photoName, int showW, int showH)
    {
        // 记录照片路径和显示宽度及高度
        mPhotoSrc = photoName;
        // The caller's photoName becomes both the camera's output file and the final file reported
        // to Unity.
        mShowW = showW;
        mShowH = showH;
        mOption = OPTION_CAMERA;

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        GYPermissionHelper.openCamera(new IAction() {
            @Override
            public void onAction(int requestCode, List<PermissionParam> successPermissionList, List<PermissionParam> failurePermissionList) {
                // The camera is launched only when no permission failed; a denial is just logged.
                if (failurePermissionList.size() <= 0) {
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        LogUtil.LOGD("create temp photo failed");
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI = null;
                        // From Android 7.0 (SDK_INT ≥ N) the file is shared through a FileProvider
                        // whose authority is the package name plus ".FileProvider". That authority
                        // has to match the provider declared in the manifest.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(mCurAct,
                                    mCurAct.getPackageName() + ".FileProvider",
                                    photoFile);
                        } else {
                            photoURI = Uri.fromFile(photoFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // If no File could be produced, nothing is launched and Unity receives no
                        // result.
                        mCurAct.startActivityForResult(intent, OPTION_CAMERA);
                    }
                } else {
                    LogUtil.LOGD("onAction: 用户拒绝使用相机");
                }
            }
        }, mCurAct);
    }

    /**
     * Only wraps the path in a File object without creating anything on disk; the camera app
     * writes the actual file.
     */
    private File createImageFile() throws IOException {
        return new File(mPhotoSrc);
    }

    /**
     * 再次打开相册
     */
    public void openAlbumAgain() {
        // Reuses the path, size, mode and crop flag left by the previous openAlbum call, and skips
        // the permission request.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mCurAct.startActivityForResult(intent, OPTION_ALBUM);
    }

    /**
     *  从相册选取照片
     * @param   photoName       选择的照片路径
     * @param   showW       显示照片宽度
     * @param   showH       显示照片高度
     */
    public void openAlbum( String photoName, int showW, int showH )
    {
        // 记录照片路径和显示宽度及高度
        mPhotoSrc = photoName;

        mShowW = showW;
        mShowH = showH;
        mOption = OPTION_ALBUM;

        // 只有宽高都有效时才裁剪
        mNeedCrop = showW > 0 && showH > 0;
        
        if (this.permissionTag == 0) {
            GYPermissionHelper.openAlbum(new IAction() {
                @Override
                public void onAction(int requestCode, List<PermissionParam> successPermissionList, List<PermissionParam> failurePermissionList) {
                    if (failurePermissionList.size() <= 0) {
                        Intent intent = new Intent( Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurAct.startActivityForResult(intent, OPTION_ALBUM);
                    } else {
                        LogUtil.LOGD("onAction: 用户拒绝使用相册");
                    }
                }
            }, mCurAct);
        } else if (this.permissionTag == 1) {
            Intent intent = new Intent( Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mCurAct.startActivityForResult(intent, OPTION_ALBUM);
        }

    }

    /**
     * 根据文件路径获取Uri
     * 7.x系统上使用file路径码访问其他程序的私有文件夹会抛出异常
     * @param   mPhotoName  文件路径
     */
    private Uri getFileUri(String mPhotoName)
    {
        Uri mUri = null;

        File pictureFile = new File(mPhotoName);

        // 如果当前系统版本大于等于Android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Same version split as in openCamera; the FileProvider authority must match the one
            // used there.
            mUri = FileProvider.getUriForFile(mCurAct, mCurAct.getPackageName() + ".FileProvider", pictureFile);
        } else {
            mUri = Uri.fromFile(pictureFile);
        }

        return mUri;
    }

    /**
     * 开始裁剪照片
     * @param mSourceUri         源路径的Uri
     */
    private void startCrop(Uri mSourceUri)
    {
        // 重新生成源文件
        Uri cropSrc = Uri.fromFile(new File(mCurAct.getCacheDir(), "src"));
        Uri cropDest = Uri.fromFile(new File(mCurAct.getCacheDir(), "dest"));

        try
        {
            // A failed copy aborts before the crop activity starts, and Unity is not notified.
            FileUtils.copyFile(mPhotoSrc, cropSrc.getPath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // 开始执行裁减动作
        Crop.of(cropSrc, cropDest).asSquare().start( mCurAct );
    }

    /**
     * 将照片转成JPEG格式并压缩到指定的尺寸
     * @param   sourceUri   源uri
     */
    public void resizePicture( Uri sourceUri )
    {
        // 优先使用裁剪过的照片,其次才是原照片
        if( sourceUri == null)
            sourceUri = Uri.fromFile(new File(mPhotoSrc));

        Bitmap bitmap = null;

        try
        {
            // If loading fails, bitmap stays null and the method returns below.
            bitmap = MediaStore.Images.Media.getBitmap(mCurAct.getContentResolver(), sourceUri);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // A load failure ends the flow silently, with no callback to Unity.
        if( bitmap == null )
            return;

        int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();

        // 计算图片缩放比例
        float scaleX = (float)mShowW / (float)bitW;
        float scaleY = (float)mShowH / (float)bitH;

        // 使用比较小的缩放比例
        if( scaleX > scaleY )   scaleX = scaleY;

        // 创建存储图片的Matrix对象
        Matrix matrix = new Matrix();
        // 将图片按照指定比例缩放
        matrix.postScale(scaleX, scaleX);

        try {
            // preRotate places the EXIF rotation before the scale in the matrix. If reading EXIF
            // fails, the image is kept unrotated and the flow continues.
            ExifInterface exif = new ExifInterface(sourceUri.getPath());

            int orientation = exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_UNDEFINED);

            matrix.preRotate( CropUtil.exifToDegrees( orientation ));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 得到新的图片
        Bitmap mBitmap = Bitmap.createBitmap( bitmap, 0, 0, bitW, bitH, matrix, true);

        // 释放原图片占用内存
        if( bitmap != null & ! bitmap.isRecycled() )
        {
            bitmap.recycle();
        }

        // 将生成的Bitmap对象保存到本地
        File fCompressed = new File( mPhotoSrc );

        // 捕获相关IO异常
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(fCompressed);

            // 将Bitmap以JPEG格式、100%的质量压缩到文件中
            if(mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
            {
                fos.flush();
                fos.close();
                doCallback(mPhotoSrc);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Always releases the file handle; Unity is told only after a successful write.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理裁减后的结果数据
     * @param   resultCode  裁减后的返回码
     * @param   result      Intent对象
     */
    private void handleCrop(int resultCode, Intent result)
    {
        // 捕获错误返回码
        if (resultCode == Activity.RESULT_OK)
        {
            // Crop.getOutput yields the "dest" file that startCrop asked the crop activity to
            // write.
            resizePicture( Crop.getOutput(result) );
        } else if (resultCode == Crop.RESULT_ERROR)
        {
            Log.e(TAG, "crop error");
        }
    }

    /**
     * 处理回调
     */
    private void doCallback(String photoName)
    {
        // mOption selects the message name; if neither mode has been set, nothing is sent.
        if( mOption == OPTION_CAMERA )
        {
            UnityMessageSender.sendToSdk("OnOpenCameraResult", photoName);
        }
        else if( mOption == OPTION_ALBUM )
        {
            UnityMessageSender.sendToSdk("OnOpenAlbumResult", photoName);
        }
    }
}
