// Topics list: one row per li.topic of the site (title, summary, thumbnail on the left); topics beyond
// the count seen last time are marked "new" (the count is kept in the app's private cache).
(function () {
  DockerEvent.on('onLoad', function () {
    var rows = [];
    var topics = document.querySelectorAll('li.topic');
    var seen = parseInt(magsite.getPrivateCache('seen', '0'), 10) || 0;
    for (var i = 0; i < topics.length; i++) {
      var a = topics[i].querySelector('a');
      var img = topics[i].querySelector('img');
      var summary = topics[i].querySelector('p');
      rows.push({
        leftImgUrl: img ? new URL(img.getAttribute('src'), location.href).href : '',
        rightImgUrl: '',
        title: a ? a.textContent : '',
        info: (i >= seen ? 'new  ' : '') + (summary ? summary.textContent : ''),
        targetUrl: a ? a.getAttribute('href') : ''
      });
    }
    magsite.setPrivateCache('seen', String(topics.length));
    magsite.setData(JSON.stringify({mData: rows}));
    magsite.setTitle(document.title);
  });
  DockerEvent.on('onScrollBottom', function () {
    magsite.showToast('No more topics');
  });
})();
