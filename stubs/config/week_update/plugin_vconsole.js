// Stand-in for the online vconsole plugin: puts a console panel on the page that shows its log.
(function () {
  var panel = document.createElement('pre');
  panel.id = 'sq_vconsole';
  document.documentElement.appendChild(panel);
  var log = console.log;
  console.log = function () { panel.textContent += Array.prototype.join.call(arguments, ' ') + '\n'; log.apply(console, arguments); };
})();
