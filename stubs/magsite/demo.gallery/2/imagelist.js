// Photo stream: each figure of the site becomes a full-width picture, its caption the info text.
(function () {
  DockerEvent.on('onLoad', function () {
    var cells = [];
    var figures = document.querySelectorAll('figure');
    for (var i = 0; i < figures.length; i++) {
      var img = figures[i].querySelector('img');
      var caption = figures[i].querySelector('figcaption');
      cells.push({
        imgUrl: img ? new URL(img.getAttribute('src'), location.href).href : '',
        info: caption ? caption.textContent : '',
        title: img ? img.getAttribute('alt') : '',
        targetUrl: ''
      });
    }
    magsite.setData(JSON.stringify({mData: cells}));
    magsite.setTitle(document.title);
  });
})();
