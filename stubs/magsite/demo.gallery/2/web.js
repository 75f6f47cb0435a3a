// Reader: on the index page opens the main article; on the article drops the .ad blocks and goes full screen.
(function () {
  var main = document.querySelector('a.main');
  if (main) {
    magsite.loadUrl(JSON.stringify({url: new URL(main.getAttribute('href'), location.href).href,
      defaultTitle: main.textContent, autoTitle: true}));
    return;
  }
  var ads = document.querySelectorAll('.ad');
  for (var i = 0; i < ads.length; i++) {
    ads[i].parentNode.removeChild(ads[i]);
  }
  magsite.setTitle(document.title);
  magsite.setFullScreen('true');
})();
