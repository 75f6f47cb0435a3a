// Stand-in for the online force-zoom plugin: lifts the page's zoom limits while it is open.
window.sq_setForceScaleOpen = function (open) {
  var meta = document.querySelector('meta[name=viewport]');
  if (meta) { meta.setAttribute('content', open ? 'width=device-width, user-scalable=yes' : meta.getAttribute('content')); }
};
window.sq_setForceScaleOpen(true);
