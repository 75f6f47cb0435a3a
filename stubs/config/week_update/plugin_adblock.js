// Stand-in for the online ad-block plugin script. PluginManager replaces the placeholder below with
// AdBlockManager.getHidingRules(page) (a JSON array of CSS selectors, or nothing); every selector
// that matches is hidden and reported to the browser through AdMarker.onBlock(selector, count).
(function () {
  var selectors = [$SQDefaultBlockPathArray$][0] || [];
  for (var i = 0; i < selectors.length; i++) {
    var nodes = document.querySelectorAll(selectors[i]);
    for (var j = 0; j < nodes.length; j++) {
      nodes[j].style.display = 'none';
    }
    if (nodes.length > 0 && window.AdMarker) {
      window.AdMarker.onBlock(selectors[i], nodes.length);
    }
  }
})();
