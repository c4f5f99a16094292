-- The README's example game: uses each Lua call that the app offers once. Play it with: mvn -q test -Dtest=Play
print("selvivia", selvivia, "ad available at start:", selvivia.isVeldanixAdAvailable())
Runtime:addEventListener("veldanixAdFailedEvent", function(event) print(event.name) end)

local heyzap = require "plugin.heyzap"
print("heyzap.init", heyzap.init("demo-key", function(event)
	print(event.name, event.provider, event.response, event.isError, event.tag, event.adType)
end))
print("video menu available before fetch:", heyzap.isAvailable("video", "menu"))
print("heyzap.fetch video menu", heyzap.fetch("video", "menu"))
print("heyzap.fetch incentivized", heyzap.fetch("incentivized"))

Runtime:addEventListener("heyzapBannerLoaded", function(event) print(event.name) end)
heyzap.showBanner()

timer.performWithDelay(1000, function()
	print("video menu available after fetch:", heyzap.isAvailable("video", "menu"))
	print("heyzap.show video menu", heyzap.show("video", "menu"))
	print("heyzap.show incentivized", heyzap.show("incentivized"))
	print("heyzap.show nope", heyzap.show("nope"))
	print("ad available after the load:", selvivia.isVeldanixAdAvailable())
	selvivia.showKetchapAd()
	selvivia.veldanixFacebookLike()
end)

timer.performWithDelay(2000, function()
	heyzap.hideBanner()
	heyzap.showConsole()
end)
