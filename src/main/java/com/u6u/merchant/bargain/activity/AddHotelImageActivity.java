/*
 * Lets the user gather up to eight hotel photos from an album screen or the camera, tag the batch
 * as exterior ("out") or interior ("inside"), and upload them. pictureItemList backs the grid
 * through AddHotelImageAdapter and ends with an ICON add tile while fewer than eight photos are
 * held. Tapping the add tile opens the source menu; tapping a photo opens ImagePagerActivity.
 * Upload runs on a worker thread: each LOCAL item goes through FileHttpTool.uploadImage, then the
 * returned URLs go as JSON to HotelHttpTool.setHotelPictures. On success the URLs are appended to
 * the cached hotel info in BargainApplication and the screen finishes. capturePath survives
 * re-creation, so the camera result can still find its file.
 */
package com.u6u.merchant.bargain.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.AddHotelImageAdapter;
import com.u6u.merchant.bargain.domain.ImageDetailInfo;
import com.u6u.merchant.bargain.domain.ImageInfo;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.domain.PictureType;
import com.u6u.merchant.bargain.http.FileHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.UploadImageResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.ImageUtils;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class AddHotelImageActivity extends BaseActivity implements AddHotelImageAdapter.DeleteSelectPictureListener
{
    
    // requestCode
    private static final int ALBUM_ACTIVITY_REQUEST_CODE = 10001;
    
    /**
     * The two request codes only need to differ from each other, since onActivityResult branches
     * on them.
     */
    private static final int CAMERA_ACTIVITY_REQUEST_CODE = 10004;
    
    private TopMenuBar topMenuBar;
    
    private long lastClickTime = 0;

    private LayoutInflater inflater = null;

    /**
     * One popup reference is shared by the source menu and the type menu. Each show replaces it,
     * so the dismiss calls in onClick act on whichever menu was opened last.
     */
    private BottomPopupWindow dialog = null;
    
    // 图片列表view
    private GridView pictureGridView = null;
    
    // 图片列表Adapter
    private AddHotelImageAdapter pictureAdapter = null;
    
    // 当前选择并显示的图片列表
    private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
    
    // 照片拍照路径
    private String capturePath = null;
    
    // 最多选择图片数量
    public static final int MAX_SELECT_PICTURE_COUNT = 8;
    
    // 图片类型（内、外）
    private String type = "out";
    
    // 相册名称
    private TextView albumNameView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        TAG = AddHotelImageActivity.class.getSimpleName();
        
        setContentView(R.layout.activity_add_hotel_image);
        
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The camera app may run while this activity is destroyed and rebuilt, so the path given
        // to it is restored here before onActivityResult needs it.
        if (savedInstanceState != null)
        {
            capturePath = savedInstanceState.getString("capturePath");
        }
        
        initTitleBar();
        
        initContent();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The camera's target file, for its result after a re-creation.
        outState.putString("capturePath", capturePath);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results from the album or the camera leave the list unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == ALBUM_ACTIVITY_REQUEST_CODE)
            {
                // The album screen returns its picks under "selectImageList". Each pick outside a
                // path containing "/Bargain/" is first copied to projectPath under a
                // millisecond-timestamp .jpg name. The item then points at that copy.
                @SuppressWarnings("unchecked")
                ArrayList<PictureItem> pictureItemList =
                    (ArrayList<PictureItem>)data.getSerializableExtra("selectImageList");
                for (PictureItem pictureItem : pictureItemList)
                {
                    String projectFile = pictureItem.getImagePath();
                    // 不在项目目录下的图片先复制到项目目录
                    if (projectFile.indexOf("/Bargain/") < 0)
                    {
                        projectFile =
                            BargainApplication.getInstance().getStringAppParam("projectPath")
                                + System.currentTimeMillis() + ".jpg";
                        ImageUtils.copyFile(pictureItem.getImagePath(), projectFile);
                    }
                    // Compression is given the project path, never the file the user picked from
                    // outside the project folder.
                    ImageUtils.compressImage(projectFile);
                    pictureItem.setImagePath(projectFile);
                }
                // New picks go to the front, so the add tile stays the last item. A full pick
                // gives 9 items, and the add tile, the last, is dropped.
                this.pictureItemList.addAll(0, pictureItemList);
                if (this.pictureItemList.size() > MAX_SELECT_PICTURE_COUNT)
                {
                    this.pictureItemList.remove(this.pictureItemList.size() - 1);
                }
                refreshPictureList();
            }
            else if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE)
            {
                // A camera shot is compressed and put at the front. The same trim as for album
                // picks drops the add tile once a ninth item appears.
                ImageUtils.compressImage(capturePath);
                pictureItemList.add(0, new PictureItem(capturePath));
                if (this.pictureItemList.size() > MAX_SELECT_PICTURE_COUNT)
                {
                    pictureItemList.remove(pictureItemList.size() - 1);
                }
                refreshPictureList();
            }
        }
    }

    @Override
    protected void initTitleBar()
    {
        topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("添加照片");

        Button backButton = topMenuBar.getLeftButton();
        Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        backButton.setCompoundDrawables(backDrawable, null, null, null);
        backButton.setOnClickListener(this);
        
        topMenuBar.getRightButton().setText("上传");
        topMenuBar.getRightButton().setOnClickListener(this);
    }
    
    /**
     * Removing a photo from a full list of eight leaves seven photos and no add tile, so an ICON
     * item is appended again to let the user add more.
     */
    @Override
    public void onDelete(PictureItem pictureItem)
    {
        pictureItemList.remove(pictureItem);
        
        if (pictureItemList.get(pictureItemList.size() - 1).imageType != PictureType.ICON.getIndex())
        {
            pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
        }
        
        refreshPictureList();
    }
    
    private void initContent()
    {
        // Tapping the album row opens the exterior/interior menu, which sets the type used by the
        // next upload.
        findViewById(R.id.hotel_album_layout).setOnClickListener(this);
        
        albumNameView = (TextView)findViewById(R.id.album_name);
        
        pictureGridView = (GridView)findViewById(R.id.image_grid_view);
        
        pictureGridView.setOnItemClickListener(new OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PictureItem pictureItem = (PictureItem)pictureGridView.getItemAtPosition(position);
                
                if (pictureItem.imageType != PictureType.ICON.getIndex())// 点击预览
                {
                    Intent imagePageIntent = new Intent(context, ImagePagerActivity.class);
                    ArrayList<String> imageUrls = new ArrayList<String>();

                    for (int i = 0; i < pictureItemList.size(); i++)
                    {
                        if (pictureItemList.get(i).imageType != PictureType.ICON.getIndex())
                        {
                            String image = pictureItemList.get(i).imagePath;
                            if (pictureItemList.get(i).imageType == PictureType.LOCAL.getIndex())
                            {
                                image = "file://" + image;
                            }
                            imageUrls.add(image);
                        }
                    }

                    imagePageIntent.putExtra("image_urls", imageUrls);
                    imagePageIntent.putExtra("image_index", position);

                    startActivity(imagePageIntent);
                }
                else
                // 点击图标
                {
                    showUploadImagePopMenu();
                }
            }
        });
        
        // The list starts with only the add tile. The adapter is given this same list instance,
        // which later changes go through.
        pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
        
        pictureAdapter = new AddHotelImageAdapter(this, pictureItemList, pictureGridView);
        pictureAdapter.setListener(this);
        pictureGridView.setAdapter(pictureAdapter);
    }
    
    private void refreshPictureList()
    {
        // The adapter is handed the same list again and then notified, so the grid redraws from
        // the current items.
        pictureAdapter.setList(pictureItemList);
        pictureAdapter.notifyDataSetChanged();
    }
    
    private void showUploadImagePopMenu()
    {
        // The menu views report to this activity's onClick, which dismisses the popup after
        // handling a choice.
        View contentView = inflater.inflate(R.layout.view_choose_photo, null);
        contentView.findViewById(R.id.take_photo).setOnClickListener(this);
        contentView.findViewById(R.id.album).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);

        dialog = new BottomPopupWindow(context, contentView);
        dialog.showAtLocation(pictureGridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showImageTypePopMenu()
    {
        View contentView = inflater.inflate(R.layout.view_select_image_type, null);
        contentView.findViewById(R.id.inside).setOnClickListener(this);
        contentView.findViewById(R.id.out).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);

        dialog = new BottomPopupWindow(context, contentView);
        dialog.showAtLocation(pictureGridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    @Override
    public void onClick(View view)
    {
        if (System.currentTimeMillis() - lastClickTime < (500))
        {
            return;
        }
        
        lastClickTime = System.currentTimeMillis();
        
        switch (view.getId())
        {
            case R.id.hotel_album_layout:
                showImageTypePopMenu();
                break;
            case R.id.title_btn_left:
                back();
                
                break;
            
            case R.id.title_btn_right:
                // A size of 1 means only the add tile is present, so there is nothing to upload.
                if (pictureItemList.size() == 1)
                {
                    showTipMsg("请选择照片");
                    break;
                }
                // 上传
                if (CommonUtils.isNetworkAvailable(context))
                {
                    final CustomProgressDialog loadingDialog =
                        CustomProgressDialog.show(this, "请稍候...", true, null);
                    loadingDialog.show();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Uploads run in list order and only for LOCAL items. The first
                            // failure stops the loop; files already uploaded in this pass are then
                            // not registered with setHotelPictures.
                            boolean isUploadSuccess = true;
                            final List<ImageDetailInfo> pictures = new ArrayList<ImageDetailInfo>();
                            for (int i = 0; i < pictureItemList.size(); i++)
                            {
                                int imageType = pictureItemList.get(i).getImageType();
                                if (imageType == PictureType.LOCAL.getIndex())
                                {
                                    UploadImageResult result =
                                        FileHttpTool.getSingleton().uploadImage(context, pictureItemList.get(i).getImagePath());
                                    if (result != null && result.status == 1)
                                    {
                                        ImageDetailInfo info = new ImageDetailInfo();
                                        // type is read when each upload finishes, so every URL in
                                        // the batch carries the album choice current at that
                                        // moment.
                                        info.type = type;
                                        info.url = result.data.imgUrl;
                                        pictures.add(info);
                                    }
                                    else
                                    {
                                        isUploadSuccess = false;
                                        break;
                                    }
                                }
                            }
                            // On any failed upload, the dialog is closed and a tip is shown on the
                            // UI thread, and the method returns before setHotelPictures is called.
                            if (!isUploadSuccess)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (isValidContext(context) && loadingDialog.isShowing())
                                        {
                                            loadingDialog.dismiss();
                                        }

                                        showTipMsg("添加照片失败，请检查网络或稍后重试");
                                    }
                                });
                                return;
                            }
                            // Sends the album type along with a JSON array of the collected
                            // ImageDetailInfo objects (type and url), built by Gson.
                            final CommonResult result = HotelHttpTool.getSingleton()
                                    .setHotelPictures(context, type, new Gson().toJson(pictures));
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isFinishing() && loadingDialog.isShowing())
                                    {
                                        loadingDialog.dismiss();
                                    }
                                    
                                    // Only status 1 updates the cached hotel info in
                                    // BargainApplication.instance.myHotelInfo, creating its imgs
                                    // holder if it is null.
                                    if (result != null && result.status == 1)
                                    {
                                        // 将新上传的图片追加到本地酒店信息中
                                        ImageInfo info = BargainApplication.instance.myHotelInfo.imgs;
                                        if (info == null)
                                        {
                                            BargainApplication.instance.myHotelInfo.imgs = new ImageInfo();
                                            info = BargainApplication.instance.myHotelInfo.imgs;
                                        }
                                        if (type.equals("out"))
                                        {
                                            if (info.out == null || info.out.length == 0)
                                            {
                                                ImageDetailInfo[] images = new ImageDetailInfo[pictures.size()];
                                                for (int i = 0 ; i < pictures.size(); i++)
                                                {
                                                    images[i] = new ImageDetailInfo();
                                                    images[i] = pictures.get(i);
                                                }
                                                info.out = images;
                                            }
                                            else
                                            {
                                                // New URLs are appended after the existing ones: 3
                                                // exterior photos already cached plus 2 uploaded
                                                // give a 5-element array, with the old 3 first and
                                                // the new 2 in upload order.
                                                int length = info.out.length;
                                                ImageDetailInfo[] images = new ImageDetailInfo[pictures.size() + length];
                                                System.arraycopy(info.out, 0, images, 0, length);
                                                for (int i = 0 ; i < pictures.size(); i++)
                                                {
                                                    images[length + i] = new ImageDetailInfo();
                                                    images[length + i] = pictures.get(i);
                                                }
                                                info.out = images;
                                            }
                                        }
                                        else
                                        {
                                            if (info.inside == null || info.inside.length == 0)
                                            {
                                                ImageDetailInfo[] images = new ImageDetailInfo[pictures.size()];
                                                for (int i = 0 ; i < pictures.size(); i++)
                                                {
                                                    images[i] = new ImageDetailInfo();
                                                    images[i] = pictures.get(i);
                                                }
                                                info.inside = images;
                                            }
                                            else
                                            {
                                                // The interior branch merges the same way as the
                                                // exterior one, into info.inside.
                                                int length = info.inside.length;
                                                ImageDetailInfo[] images = new ImageDetailInfo[pictures.size() + length];
                                                System.arraycopy(info.inside, 0, images, 0, length);
                                                for (int i = 0 ; i < pictures.size(); i++)
                                                {
                                                    images[length + i] = new ImageDetailInfo();
                                                    images[length + i] = pictures.get(i);
                                                }
                                                info.inside = images;
                                            }
                                        }
                                        // The screen closes only after the cache is updated, so
                                        // the updated photo lists are already in the cached hotel
                                        // info when the user leaves this screen.
                                        showTipMsg("添加照片成功");
                                        finish();
                                    }
                                    else
                                    {
                                        showTipMsg("添加照片失败，请检查网络或稍后重试");
                                    }
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    showTipMsg(getString(R.string.no_network_tip));
                }
                
                break;
            
            case R.id.take_photo:
                // takePhoto returns the file path for the camera's output. It is kept for
                // onActivityResult and saved in onSaveInstanceState.
                capturePath = ImageUtils.takePhoto(this);// 拍照
                if (isValidContext(context) && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                break;
            
            case R.id.album:
                Intent imageAlbumActivityIntent = new Intent(context, AlbumActivity.class);
                // Each photo counts against the limit of eight, and the +1 discounts the add tile.
                // With 3 photos plus the tile, size is 4, so 8 - 4 + 1 = 5 more may be picked.
                imageAlbumActivityIntent.putExtra("maxSelectNumber", MAX_SELECT_PICTURE_COUNT - pictureItemList.size() + 1);
                startActivityForResult(imageAlbumActivityIntent, ALBUM_ACTIVITY_REQUEST_CODE);
                if (isValidContext(context) && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                break;

            case R.id.out:
                // Changes only the type and its label for the next upload; photos already in the
                // grid carry no type of their own.
                type = "out";
                albumNameView.setText("外景");
                if (isValidContext(context) && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                break;

            case R.id.inside:
                type = "inside";
                albumNameView.setText("内景");
                if (isValidContext(context) && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                break;

            // After dismissing, cancel falls into the default case, which does nothing more.
            case R.id.cancel:
                if (isValidContext(context) && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            default:
                break;
        }
    }
}
