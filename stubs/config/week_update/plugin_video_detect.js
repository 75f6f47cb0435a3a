// Stand-in for the online video-detect plugin: reports every <video>/<audio> of the page to the
// browser as a VideoInfoList through SQInterface.updateVideoInfoList.
(function () {
  var nodes = document.querySelectorAll('video,audio');
  var list = [];
  for (var i = 0; i < nodes.length; i++) {
    var v = nodes[i];
    var src = v.currentSrc || v.src;
    if (!src) { continue; }
    list.push({src: src, type: v.tagName.toLowerCase(), poster: v.poster || null, duration: v.duration || 0,
      currentTime: v.currentTime || 0, paused: v.paused, videoWidth: v.videoWidth || 0, videoHeight: v.videoHeight || 0, sq_vid: i});
  }
  if (list.length > 0 && window.SQInterface) {
    window.SQInterface.updateVideoInfoList(JSON.stringify({videoInfoList: list}));
  }
})();
