// Gallery home: every a.item link of the site becomes a tile (its picture, its text, its href);
// pull-up fetches the page named by the site's rel="next" link and appends its tiles.
(function () {
  var next = null;
  function nextOf(doc, base) {
    var n = doc.querySelector('a[rel=next]');
    return n ? new URL(n.getAttribute('href'), base).href : null;
  }
  function cells(doc, base) {
    var out = [];
    var links = doc.querySelectorAll('a.item');
    for (var i = 0; i < links.length; i++) {
      var img = links[i].querySelector('img');
      out.push({
        imgUrl: img ? new URL(img.getAttribute('src'), base).href : '',
        title: links[i].textContent,
        targetUrl: links[i].getAttribute('href')
      });
    }
    return out;
  }
  magsite.setTopPull('true', 'Pull to reload', 'Release to reload', 'Loading');
  DockerEvent.on('onLoad', function () {
    next = nextOf(document, location.href);
    magsite.setEndPull(next ? 'true' : 'false', 'Pull for more', 'Release for more', 'Loading');
    magsite.setData(JSON.stringify({mData: cells(document, location.href)}));
    magsite.setTitle(document.title);
  });
  DockerEvent.on('onLoadMore', function () {
    if (!next) {
      return;
    }
    var url = next;
    var xhr = new XMLHttpRequest();
    xhr.open('GET', url);
    xhr.onload = function () {
      var doc = new DOMParser().parseFromString(xhr.responseText, 'text/html');
      next = nextOf(doc, url);
      magsite.appendData(JSON.stringify({mData: cells(doc, url)}));
    };
    xhr.send();
  });
})();
