/* Lazy images: an <img data-original="url"> (or data-src) gets its src when it nears the screen. */
(function () {
  function load() {
    var imgs = document.querySelectorAll('img[data-original],img[data-src]');
    for (var i = 0; i < imgs.length; i++) {
      var img = imgs[i], r = img.getBoundingClientRect();
      if (r.top < window.innerHeight + 200 && r.bottom > -200) {
        img.src = img.getAttribute('data-original') || img.getAttribute('data-src');
        img.removeAttribute('data-original');
        img.removeAttribute('data-src');
      }
    }
  }
  window.addEventListener('scroll', load);
  window.addEventListener('resize', load);
  document.addEventListener('DOMContentLoaded', load);
  window.lazyimg = load;
})();
