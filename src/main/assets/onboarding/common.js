// Shared by the onboarding and premium pages: talks to the app by navigating to bridge URLs.
var Q = new URLSearchParams(location.search);
// The app that loaded the page decides the host its web client routes.
var HOST = window.appInterface ? 'http://paywall.example/' :
  (Q.getAll('appname').indexOf('keto.weightloss.diet.plan') >= 0 && /^(onboarding|change)$/.test(Q.get('pageType') || ''))
    ? 'http://appsite.example/' : 'http://appbridge.example/';
var state = {};
try { if (Q.get('prefs')) state = JSON.parse(Q.get('prefs')); } catch (e) {}
var plan = '6month';
var prices = {};

function send(path) { location.href = HOST + path; }
function payload(extra) {
  var o = {}, k;
  for (k in state) o[k] = state[k];
  for (k in extra || {}) o[k] = extra[k];
  return encodeURIComponent(JSON.stringify(o));
}
function $(id) { return document.getElementById(id); }
function say(t) { var m = $('msg'); if (m) m.textContent = t; }

// Prices from the app: setIAPValues(type, price[, second value]).
function setIAPValues(type, price, extra) {
  prices[type] = price;
  document.querySelectorAll('.price-' + type).forEach(function (el) {
    el.textContent = type.indexOf('trial') >= 0 ? 'Free trial: ' + price : price;
  });
}
// New onboarding details (JSON string): monthly and yearly prices, savings, trial.
function setSubscriptionDetails(json) {
  var d = typeof json === 'string' ? JSON.parse(json) : json;
  setIAPValues('monthly', (d.currency || '') + d.monthlyPrice);
  setIAPValues('6month', (d.currency || '') + d.yearlyPrice);
  say('Save ' + d.yearlySavingsPercentage + '% - ' + d.trialDuration + ' ' + d.trialDurationUnit + ' free trial');
}
function setAssistantJson(json) { say('Assistant: ' + json); }
function askQuestion(text) { var q = $('question'); if (q) q.value = text; say('You said: ' + text); }
// Back key on the onboarding: leave it with the answers given so far.
function handleSkip(from) { skip(); }
function skip() { send(Object.keys(state).length ? 'skip/' + payload() : 'skip'); }

function pickPlan(p) {
  plan = p;
  document.querySelectorAll('[data-plan]').forEach(function (el) {
    el.classList.toggle('sel', el.getAttribute('data-plan') === p);
  });
}
function buy(action) { send((action || 'premium') + '/' + payload({ iap: plan })); }
// Asked once the page has loaded, so the request never cuts the page's own load short.
function askPrices() {
  var run = function () { if (window.appInterface) appInterface.onPageReady(); else send('refresh'); };
  if (document.readyState === 'complete') setTimeout(run, 100);
  else window.addEventListener('load', function () { setTimeout(run, 300); });
}
// A plan list: <div class="plans" data-plans="6month monthly lifetime"></div>
var PLAN_NAMES = { '6month': '6 months', monthly: 'Monthly', lifetime: 'Lifetime' };
function drawPlans() {
  document.querySelectorAll('.plans').forEach(function (box) {
    box.innerHTML = box.getAttribute('data-plans').split(' ').map(function (p) {
      return '<div class="opt" data-plan="' + p + '" onclick="pickPlan(\'' + p + '\')">' + PLAN_NAMES[p] +
        ': <span class="price-' + p + '">' + (prices[p] || '...') + '</span>' +
        (p === '6month' ? ' <span class="small price-6month_trial"></span>' : '') + '</div>';
    }).join('');
    pickPlan(box.getAttribute('data-plans').split(' ')[0]);
  });
}
document.addEventListener('DOMContentLoaded', function () {
  if (Q.has('dark')) document.body.classList.add('dark');
  // The other offers page is routed by the in-app paywall only.
  if (window.appInterface && $('lucky')) $('lucky').style.display = '';
  drawPlans();
  if (document.body.hasAttribute('data-premium')) askPrices();
});
