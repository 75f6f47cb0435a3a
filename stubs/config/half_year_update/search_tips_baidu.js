function (raw) {
  var tips = [];
  try {
    var start = raw.indexOf('{'), end = raw.lastIndexOf('}');
    if (start >= 0 && end > start) {
      tips = JSON.parse(raw.substring(start, end + 1)).s || [];
    }
  } catch (e) {
  }
  location.href = 'jsbridge://app.search/onTips?args=' + encodeURIComponent(JSON.stringify({tips: tips}));
}
