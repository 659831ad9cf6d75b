-- Local fixes for the stand-in chat server.

-- A groups-file line with no "=Name" gives the name "": drop it, so that such a friend has no name.
module:hook("roster-load", function(event)
	for _, item in pairs(event.roster) do
		if type(item) == "table" and item.name == "" then
			item.name = nil;
		end
	end
end, -100);

-- Smack 3 reads a conflict that carries a text as code "text" and reconnects, kicking the new
-- session in turn: send the plain "conflict" instead.
module:hook("pre-session-close", function(event)
	local reason = event.reason;
	if type(reason) == "table" and reason.condition == "conflict" then
		event.reason = "conflict";
	end
end);
