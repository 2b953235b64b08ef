// Page half of the JsBridge replacement in stubs/ (see BridgeWebView.java for the urls).
(function () {
  if (window.WebViewJavascriptBridge) return;
  var handlers = {}, callbacks = {}, lastId = 0;
  function send(url) {
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    frame.src = url;
    document.documentElement.appendChild(frame);
    setTimeout(function () { frame.remove(); }, 0);
  }
  function encode(data) { return encodeURIComponent(data == null ? '' : data); }
  window.WebViewJavascriptBridge = {
    registerHandler: function (name, handler) { handlers[name] = handler; },
    callHandler: function (name, data, callback) {
      var id = 'page_' + (++lastId);
      if (callback) callbacks[id] = callback;
      send('jsbridge://call/' + id + '/' + encodeURIComponent(name) + '?' + encode(data));
    },
    _handleAnswer: function (id, data) {
      var callback = callbacks[id];
      delete callbacks[id];
      if (callback) callback(data);
    },
    _handleCall: function (name, data, id) {
      var handler = handlers[name];
      if (handler) handler(data, function (answer) { send('jsbridge://answer/' + id + '?' + encode(answer)); });
    }
  };
  document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
