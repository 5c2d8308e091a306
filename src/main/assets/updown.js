/* Up/down: two small fixed buttons that scroll the page to its top and its bottom. */
(function () {
  function button(text, bottom, to) {
    var b = document.createElement('div');
    b.textContent = text;
    b.style.cssText = 'position:fixed;right:12px;bottom:' + bottom + 'px;width:36px;height:36px;line-height:36px;' +
      'text-align:center;border-radius:18px;background:rgba(0,0,0,.4);color:#fff;z-index:999';
    b.onclick = function () { window.scrollTo(0, to()); };
    document.body.appendChild(b);
  }
  function add() {
    button('\u25B2', 60, function () { return 0; });
    button('\u25BC', 16, function () { return document.body.scrollHeight; });
  }
  if (document.body) add(); else document.addEventListener('DOMContentLoaded', add);
})();
