/*
 * Builds a forum post from a title field, a Quill web editor fragment for the body and, when the
 * article-award switch is on, up to two images and one video picked from the gallery. The post
 * button is enabled only while both the title and the editor content are non-empty. Tapping it
 * asks the fragment for its HTML, which comes back through postEditorHtml to a confirm dialog.
 * With no media the post is sent at once; otherwise every file is validated, then each file gets a
 * server number and is uploaded, and the post is sent when completedCount reaches totalCount,
 * using the paths collected in uploadResultMap.
 */
package com.lansanex.yiboapp.mvvm.forum

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import com.lansanex.yiboapp.data.UsualMethod
import com.lansanex.yiboapp.databinding.ActivityForumPostMainBinding
import com.lansanex.yiboapp.fragment.QuillCallBack
import com.lansanex.yiboapp.fragment.QuillWebViewFragment
import com.lansanex.yiboapp.manager.ManagerFactory
import com.lansanex.yiboapp.mvvm.BaseActivityKotlin
import com.lansanex.yiboapp.kt.extension.isOn
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.httpRequest
import com.lansanex.yiboapp.ui.ColorType
import com.lansanex.yiboapp.utils.UtilsKt.setViewState
import com.lansanex.yiboapp.views.UploadLoadingBottomDialog
import com.lansanex.yiboapp.views.V7CustomConfirmDialog

import okhttp3.MultipartBody

class ForumPostMainActivity : BaseActivityKotlin() {
    internal val binding by lazy { ActivityForumPostMainBinding.inflate(layoutInflater) }
    /**
     * Defaults to -1 when the extra is absent, and postForumNewMain sends only when id > 0, so a
     * screen opened without an id never posts.
     */
    private val id: Long by lazy { intent.getLongExtra("id", -1) }
    private val titleText: String by lazy { intent.getStringExtra("title") ?: "" }
    internal val sysConfig=UsualMethod.getConfigFromJson(this)
    /**
     * Both flags start true, so the button stays disabled until the editor callback and the title
     * watcher each report content.
     */
    private var isContentEmpty = true
    private var isEditTitleEmpty = true
    private var serverNumber=""
    /**
     * Set by the adapter click callbacks; the image branch of the picker result adds a Uri only
     * when this is at least 0.
     */
    private var selectedItemPosition = -1  // 保存当前选择的位置
    val imageUris: MutableList<Uri?> = mutableListOf()
    /**
     * totalCount and completedCount are shared by every upload coroutine of a batch and are reset
     * in getUploadServerNumber before any upload starts.
     */
    var totalCount = 0
    var completedCount = 0
    /**
     * Maps each picked Uri to the file path the server returned; cleared per batch, and any Uri
     * without an entry is dropped when the post is built.
     */
    private val uploadResultMap = mutableMapOf<Uri, String>()
    /**
     * Records which adapter opened the picker so the result goes to the right list; when it is
     * null the result is ignored.
     */
    private var selectedAdapterType: AdapterType? = null
    lateinit var addImageAdapter: AddImageVideoAdapter
    lateinit var addVideoAdapter: AddImageVideoAdapter
    lateinit var uploadLoadingBottomDialog: UploadLoadingBottomDialog
    val videoUris: MutableList<Uri?> = mutableListOf()

    // 新版的 Activity Result API
    private val pickMediaLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // 处理选择后的返回数据
        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data
            uri?.let {
                // 检查文件类型
                val (isValid, errorMessage) = FileUtil.checkFileConstraints(this,it)
                if (!isValid) {
                    // 验证失败，提示用户
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                    return@registerForActivityResult
                }
                when (selectedAdapterType) {
                    AdapterType.IMAGE -> {
                        if (selectedItemPosition >= 0) {
                            // The Uri is appended rather than stored at selectedItemPosition; the
                            // image adapter was built with maxItems = 2.
                            imageUris.add(it) // 添加到列表中
                            addImageAdapter.notifyDataSetChanged()
                        }
                    }

                    AdapterType.VIDEO -> {
                        // Replacing the list keeps at most one video, so picking again swaps the
                        // old one out.
                        videoUris.clear() // 先清空列表，再添加，保证只有一个视频
                        videoUris.add(it) // 添加到列表中
                        addVideoAdapter.notifyDataSetChanged()
                    }

                    null -> {}
                }
            }
        }
    }
    /**
     * The editor fragment is created with the activity and reports back only through this
     * callback, which drives the button state and the posting flow.
     */
    private val quillWebView = QuillWebViewFragment(object : QuillCallBack {
        override fun postBtnClickable(isEmpty: Boolean) {
            // Example: with title "abc" and a non-empty editor both flags are false, so !(false ||
            // false) enables the button.
            isContentEmpty = isEmpty
            // 更新按钮的可用性
            binding.buttonConfirm.setViewState(!(isContentEmpty || isEditTitleEmpty),this@ForumPostMainActivity,
                ColorType.QUICK_BET)
        }

        override fun postEditorHtml(value: String) {
            // 处理提交的 HTML 内容
            showPostConfirmDialog(value)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initFragment()
        initView()
    }

    private fun initFragment() {
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainerView.id, quillWebView)
            .commit()
    }

    private fun initView() {
        binding.title.middleTitle.setText("发布帖子")
        binding.title.backText.setOnClickListener {
            onBackPressed()
        }
        binding.editTitle.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                isEditTitleEmpty = binding.editTitle.text.isEmpty()
                binding.buttonConfirm.setViewState(
                    !(isContentEmpty || isEditTitleEmpty),this@ForumPostMainActivity,
                    ColorType.QUICK_BET
                )
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.lotteryTypeName.setText(titleText)
        binding.buttonConfirm.setOnClickListener {
            // This does not post directly; the fragment answers asynchronously through
            // postEditorHtml, which opens the confirm dialog.
            quillWebView.getEditorHtml()
        }
        binding.buttonConfirm.setViewState(false,this, ColorType.QUICK_BET)
        uploadLoadingBottomDialog= UploadLoadingBottomDialog(this)
        // When the switch is off, both adapters stay uninitialized and both media lists stay
        // empty, so confirming always takes the direct post path.
        if (sysConfig.onoff_forum_article_award.isOn()){
            binding.viewUploadImage.visibility =  View.VISIBLE
            addImageAdapter= AddImageVideoAdapter(this, AdapterType.IMAGE,imageUris, maxItems = 2) {
                position, type->
                selectedItemPosition = position
                selectedAdapterType= type
                openMediaPicker("image/*")
            }
            binding.recyclerAddImage.adapter = addImageAdapter
            binding.viewUploadVideo.visibility = View.VISIBLE
            addVideoAdapter= AddImageVideoAdapter(this, AdapterType.VIDEO,videoUris, maxItems = 1) {
                position, type->
                selectedItemPosition = position
                selectedAdapterType= type
                openMediaPicker("video/*")
            }
            binding.recyclerAddVideo.adapter = addVideoAdapter
        }
    }

    private fun openMediaPicker(mediaType: String) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = mediaType
        pickMediaLauncher.launch(intent)
    }

    private fun showPostConfirmDialog(html: String) {
        val builder = V7CustomConfirmDialog(this)
        builder.tintLeftButtonColor(Color.GRAY)
        builder.setContent("是否发布帖子？")
        builder.setTimeoutTitle("温馨提示")
        builder.setLeftButton("取消") { builder.dismiss() }
        builder.setRightButton("发布") {
            // With no media the upload stage is skipped; otherwise the post is sent only after
            // every upload finishes.
            if (imageUris.isEmpty() && videoUris.isEmpty()) {
                postForumNewMain(html)
            } else {
                getUploadServerNumber(imageUris, videoUris, html)
            }
            builder.dismiss()
        }
        builder.setCanceledOnTouchOutside(false)
        builder.setCancelable(false)
        builder.show()
    }
    private fun showPostForumNewMainDialog(content: String) {
        val builder = V7CustomConfirmDialog(this)
        builder.setTimeoutTitle(" ")
        builder.setContent(content)
        // Closing the result dialog also finishes the activity, so the user returns to the
        // previous screen after a successful post.
        builder.setRightButton("确认") {
            builder.dismiss()
            finish() // 关闭页面
        }
        builder.setCanceledOnTouchOutside(false)
        builder.setCancelable(false)
        builder.show()
    }

    private fun postForumNewMain(html: String){
        if (id > 0) {
            // Example: imageUris holds a and b but only a was uploaded, so imageList is [pathA]
            // and getOrElse sends "" as the second image.
            val imageList = imageUris
                .filterNotNull()           // 过滤掉 null
                .mapNotNull { uploadResultMap[it] }  // 只保留已上传成功的文件路径
            val videoList = videoUris
                .filterNotNull()           // 过滤掉 null
                .mapNotNull { uploadResultMap[it] }
            lifecycleScope.launch {
                val result= httpRequest {
                    ManagerFactory.getForumManager().postForumNewMain(
                        id,
                        binding.editTitle.text.toString(),
                        html,
                        imageList.getOrElse(0) { "" },
                        imageList.getOrElse(1) { "" },
                        videoList.getOrElse(0) { "" }
                    )
                }
                if (result is HttpResult.Success) {
                    val response = result.data
                    if (response.isSuccess) {
                        // The success text depends on the review switch, telling the user whether
                        // the post still awaits review.
                        if(sysConfig.onoff_forum_article_review_status.isOn()){
                            showPostForumNewMainDialog("发帖成功，等待审核！")
                        }else{
                            showPostForumNewMainDialog("发帖成功！")
                        }
                    } else {
                        // Both the server's refusal and a transport error leave the screen open so
                        // the user can retry.
                        showToast("发布失败: "+response.msg)
                    }
                } else if (result is HttpResult.Error) {
                    showToast("发布失败: "+result.message)
                }
            }
        }
    }

    /**
     * Uploads one prepared part to the media center. On success it counts the file and caches its
     * returned path, and the last success of the batch closes the loading dialog and sends the
     * post. Any failure closes the dialog with a toast, and the post is then not sent from this
     * batch.
     */
    fun postStationFileUpload(uri: Uri, serverNumber: String, stationCode: String, file: MultipartBody.Part, html: String) {
        lifecycleScope.launch {
            val result = httpRequest {
                ManagerFactory.getForumManager().postStationFileUpload(sysConfig.media_center_url,serverNumber,stationCode,file)
            }
            when(result){
                is HttpResult.Success -> {
                    val forumStation = result.data
                    if (forumStation.success) {
                        completedCount++
                        uploadResultMap[uri] = forumStation.filePath  // 缓存上传结果
                        // Example: two images and one video give totalCount 3, so only the third
                        // successful upload triggers postForumNewMain.
                        if (completedCount == totalCount) {
                            uploadLoadingBottomDialog.dismiss()
                            postForumNewMain(html)
                        }
                    } else {
                        showToast("上传失败: "+forumStation.msg)
                        uploadLoadingBottomDialog.dismiss()
                    }
                }
                is HttpResult.Error -> {
                    showToast("上传失败: "+result.message)
                    uploadLoadingBottomDialog.dismiss()
                }
            }
        }
    }
    // 异步调用 getUploadServerNumber 获取上传服务器编号
    private fun getUploadServerNumber(
        imageUris: List<Uri?>,
        videoUris: List<Uri?>,
        html: String
    ) {
        // 首先，我们将图片和视频的Uri合并到一个列表中
        // 每次上传前都检测所有文件规格
        val allUris = imageUris.filterNotNull() + videoUris.filterNotNull()
        // All files are rechecked before any request, so one invalid file stops the whole batch
        // with nothing uploaded.
        for (uri in allUris) {
            val (isValid, errorMessage) = FileUtil.checkFileConstraints(this, uri)
            if (!isValid) {
                // 验证失败，中断整个操作并提示用户
                Toast.makeText(
                    this,
                    "验证失败: ${errorMessage ?: "未知错误"}",
                    Toast.LENGTH_LONG
                ).show()
                return // 中断 getUploadServerNumber 方法
            }
        }
        // 如果列表为空，则不执行任何操作
        if (allUris.isEmpty()) return
        uploadLoadingBottomDialog.show()
        // 设置总数
        this.totalCount = allUris.size
        // 重置已完成计数
        this.completedCount = 0
        // Clearing the map keeps paths from an earlier, unfinished batch out of this post.
        this.uploadResultMap.clear()
        // 遍历列表，逐个处理每个文件
        for (uri in allUris) {
            // 1. 获取文件类型和后缀
            val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
            val extension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "dat"
            // 2. 根据类型和后缀生成文件名
            val fileName = "upload_${System.currentTimeMillis()}.$extension"
            // 3. 创建 MultipartBody.Part 对象
            val filePart: MultipartBody.Part
            try {
                filePart = FileUtil.createUriPart(this, "file", uri, mimeType, fileName)
            } catch (e: Exception) {
                // 处理创建 Part 失败的情况
                Toast.makeText(this, "Part 构造失败，请重试",
                    Toast.LENGTH_LONG).show()
                uploadLoadingBottomDialog.dismiss()
                e.printStackTrace()
                // When the part cannot be built, the dialog is closed and this file is skipped
                // while the loop goes on to the next one.
                continue
            }
            // 4. 调用获取服务器编号接口
            lifecycleScope.launch {
                val result= httpRequest {
                    ManagerFactory.getForumManager().fetchServerNumber(sysConfig.media_center_url,"w000")
                }
                when(result){
                    is HttpResult.Success -> {
                        val forumStation = result.data
                        if (forumStation.success) {
                            // The shared field is overwritten by each coroutine, but the value
                            // used for this upload is passed directly to postStationFileUpload.
                            serverNumber = forumStation.serverPath
                            Log.d(TAG, "getUploadServerNumber: Success! Server number is: $serverNumber")
                            // 5. 获取编号后，立即对当前文件执行上传操作
                            postStationFileUpload(uri,serverNumber, "w000", filePart, html)
                        } else {
                            showToast("获取 Server num 失败: "+forumStation.msg)
                            uploadLoadingBottomDialog.dismiss()
                        }
                    }
                    is HttpResult.Error -> {
                        showToast("获取 Server num 失败: "+result.message)
                        uploadLoadingBottomDialog.dismiss()
                    }
                }
            }
        }
    }
}
