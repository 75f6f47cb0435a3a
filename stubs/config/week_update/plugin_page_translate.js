// Stand-in for the online page-translate plugin: marks the page with the language PluginManager
// puts in place of the placeholder below (the browser's language).
(function () {
  document.documentElement.setAttribute('data-sq-translate', '$targetLang$');
})();
