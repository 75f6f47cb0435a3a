/*
 * Collects elements with a src attribute from the current page by injecting JavaScript and getting
 * the result back through a JavaScript bridge. requestResource stores a weakly held listener,
 * bumps a request id and hands the formatted script to SniffCallback.evaluateScript. The script
 * walks the DOM, goes into iframes whose document it can read, and calls
 * SQInterface.onResourceReturn with that id and a JSON array. onResourceReturn parses the array
 * into WebResourceInfo objects and passes them on only for the latest id. The page can also push
 * video details through updateVideoInfoList, which reports to the same SniffCallback.
 */
package com.z28j.feel.webview.resource;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.z28j.feel.netlog.WebResourceInfo;
import com.z28j.gson.model.VideoInfoList;
import com.z28j.mango.util.JsonUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 分析地址中的资源
 */
public class ResourceSniffer implements Serializable {
    /**
     * Each request increments this counter, and replies carrying any other id are dropped.
     * Example: requests 1 and 2 are both in flight; a late reply with id 1 is ignored.
     */
    private long ID_REQUEST_RESOURCE = 0;

    /**
     * %s is replaced by the request id. img, audio and video elements are kept with their tag as
     * type. A source element is typed audio or video by its parent, and video sources take the
     * parent's size. Any other src element is kept with its own tag name. Width and height are
     * sent as strings.
     */
    private String JS_REQUEST_RESOURCE =
            "var outputData=[];" +
                    "function parseSrc(root){" +
                        "var nodes=root.querySelectorAll('[src]');" +
                        "for(var i=0;i<nodes.length;i++){" +
                            "var node=nodes[i];" +
                            "var nodeName=node.nodeName;" +
                            "nodeName=nodeName.toLowerCase();" +
                            "var output=new Object();" +
                            "if(node.src!=undefined&&node.src!=null)output.src=node.src;" +
                            "if(node.offsetWidth!=undefined&&node.offsetWidth!=null)output.width=''+node.offsetWidth;" +
                            "if(node.offsetHeight!=undefined&&node.offsetHeight!=null)output.height=''+node.offsetHeight;" +
                            "output.alt=node.alt;" +
                            "output.type=nodeName;" +
                            "if(nodeName=='img'){" +
                                "outputData.push(output)" +
                            "}else if(nodeName=='audio'){" +
                                "output.src=node.src;" +
                                "outputData.push(output)" +
                            "}else if(nodeName=='video'){" +
                                "outputData.push(output)" +
                            "}else if(nodeName=='source'){" +
                                "var pNode=node.parentNode;" +
                                "var pNodeName;" +
                                "if(pNode!=null){" +
                                    "pNodeName=pNode.nodeName;" +
                                    "pNodeName=pNodeName.toLowerCase()" +
                                "}" +
                                "if(pNodeName=='audio'){" +
                                    "output.type='audio';" +
                                    "outputData.push(output)" +
                                "}else{" +
                                    "output.type='video';" +
                                    "if(pNode.offsetWidth!=undefined&&pNode.offsetWidth!=null)output.width=''+pNode.offsetWidth;" +
                                    "if(pNode.offsetHeight!=undefined&&pNode.offsetHeight!=null)output.height=''+pNode.offsetHeight;" +
                                    "outputData.push(output)" +
                                "}" +
                            "}else if(nodeName=='iframe'){" +
                                "if(node.contentDocument)parseSrc(node.contentDocument)" +
                            "}else{" +
                                "outputData.push(output)" +
                            "}" +
                        "}" +
                    "}" +
                    "parseSrc(document);" +
                    "SQInterface.onResourceReturn(%s,JSON.stringify(outputData));";
    
    /**
     * A weak reference, so a pending request does not keep the listener alive; if the listener has
     * been collected, the results are dropped.
     */
    private WeakReference<ResourceListener> mResourceReturnListener;
    public SniffCallback listener;

    public interface ResourceListener {
        void onResourcesParsed(WebResourceInfo[] resources);
    }

    public ResourceSniffer(SniffCallback listener) {
        this.listener = listener;
    }

    public interface SniffCallback {
        void evaluateScript(String script);
        void onVideoInfoParsed(VideoInfoList infoList);
    }

    /**
     * Called from page JavaScript. Empty JSON reaches the listener as a null array rather than an
     * empty one.
     */
    @JavascriptInterface
    public void onResourceReturn(long id, String json) {
        if (ID_REQUEST_RESOURCE != id) {
            return;
        }
        WebResourceInfo[] resources = null;
        if (!TextUtils.isEmpty(json)) {
            resources = JsonUtils.fromJson(json, WebResourceInfo[].class);
        }
        ResourceListener resourceListener = mResourceReturnListener.get();
        if (resourceListener != null) {
            resourceListener.onResourcesParsed(resources);
        }
    }

    /**
     * Replaces any earlier listener, so only the newest caller receives results.
     */
    public void requestResource(ResourceListener resourceListener) {
        mResourceReturnListener = new WeakReference<>(resourceListener);
        ID_REQUEST_RESOURCE++;
        String script = String.format(JS_REQUEST_RESOURCE, String.valueOf(ID_REQUEST_RESOURCE));
        listener.evaluateScript(script);
    }

    @JavascriptInterface
    public void updateVideoInfoList(String videoInfoListStr) {
        // Unparseable input gives null, which is ignored, as it is when no callback is set.
        VideoInfoList videoInfoList = JsonUtils.fromJson(videoInfoListStr, VideoInfoList.class);
        if (videoInfoList != null && listener != null) {
            listener.onVideoInfoParsed(videoInfoList);
        }
    }
}
