// Page side of the native bridge (MrWebView): window.jsbridge.send(json) carries calls to the app,
// the app answers at once (normal / promise) and later through window.__jssdk._onReceive(json).
function Jssdk(options) {
  this.sessionId = 0;
  this.pending = {};
  this.handlers = {};
  if (options && options.hookLocalStorage) this._hookLocalStorage();
}

Jssdk.prototype._send = function (message) {
  var answer = window.jsbridge.send(JSON.stringify(message));
  return answer ? JSON.parse(answer) : null;
};

// Calls "jssdk.<action>"; resolves with the answer's data, rejects with {code, message}.
Jssdk.prototype.exec = function (action, params, onProgress) {
  var self = this;
  var sessionId = this.sessionId++;
  return new Promise(function (resolve, reject) {
    var answer = self._send({ action: 'jssdk.' + action, sessionId: sessionId, params: params });
    if (!answer) return reject({ code: 'ERR_UNKNOWN' });
    if (answer.type === 'promise') {
      self.pending[sessionId] = { resolve: resolve, reject: reject, onProgress: onProgress };
    } else if (answer.code === 'SUCCESS') {
      resolve(answer.data);
    } else {
      reject({ code: answer.code, message: answer.message });
    }
  });
};

// Lets the app call the page ("exec" messages) for this action.
Jssdk.prototype.register = function (action, handler) {
  this.handlers[action] = handler;
  this._send({ action: 'jssdk_register.' + action });
};

Jssdk.prototype.unregister = function (action) {
  delete this.handlers[action];
  this._send({ action: 'jssdk_unregister.' + action });
};

Jssdk.prototype.resolve = function (sessionId, params) {
  this._send({ action: 'jssdk_exec_resolve', sessionId: sessionId, params: params });
};

Jssdk.prototype.reject = function (sessionId, code, msg) {
  this._send({ action: 'jssdk_exec_reject', sessionId: sessionId, params: { code: code, msg: msg } });
};

Jssdk.prototype._onReceive = function (text) {
  var self = this;
  var message = typeof text === 'string' ? JSON.parse(text) : text;
  var waiting = this.pending[message.sessionId];
  if (message.type === 'progress') {
    if (waiting && waiting.onProgress) waiting.onProgress(message.progress, message.code, message.message);
  } else if (message.type === 'promise_result') {
    if (!waiting) return;
    delete this.pending[message.sessionId];
    if (message.code === 'SUCCESS') waiting.resolve(message.data);
    else waiting.reject({ code: message.code, message: message.message });
  } else if (message.type === 'exec') {
    var handler = this.handlers[message.action];
    if (!handler) return this.reject(message.sessionId, 'ERR_INVALID_ACTION', message.action);
    Promise.resolve()
      .then(function () { return handler(message.data, message.from); })
      .then(function (result) { self.resolve(message.sessionId, result); },
            function (err) { self.reject(message.sessionId, (err && err.code) || 'FAILURE', (err && err.message) || ''); });
  }
};

// localStorage kept by the app, so it outlives the page and native code can read it.
Jssdk.prototype._hookLocalStorage = function () {
  var self = this;
  function call(action, params) {
    var answer = self._send({ action: 'jssdk.localStorage.' + action, sessionId: self.sessionId++, params: params });
    return answer ? answer.data : undefined;
  }
  var storage = {
    setItem: function (key, value) { call('setItem', { key: String(key), value: String(value) }); },
    getItem: function (key) {
      var value = call('getItem', { key: String(key) });
      return value === undefined || value === 'undefined' ? null : value;
    },
    removeItem: function (key) { call('removeItem', { key: String(key) }); },
    clear: function () { call('clear', {}); }
  };
  try {
    Object.defineProperty(window, 'localStorage', { value: storage, configurable: true });
  } catch (e) {
    window.localStorage.setItem = storage.setItem;
    window.localStorage.getItem = storage.getItem;
    window.localStorage.removeItem = storage.removeItem;
    window.localStorage.clear = storage.clear;
  }
};
